package com.brivitra.client.applets.model;

import lombok.Data;

/**
 * 登录 token 在 redis 中的值
 */
@Data
public class InClientToken {

    /**
     * Holds only the merchant user id that a login token resolves to.
     */
    private Long merchantUserId;
}
