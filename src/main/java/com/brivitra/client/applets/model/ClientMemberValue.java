package com.brivitra.client.applets.model;

import lombok.Data;

/**
 * redis 中 memberValue+token 的用户缓存
 */
@Data
public class ClientMemberValue {

    /**
     * Holds only the merchant user id cached for a member value and token.
     */
    private Long merchantUserId;
}
