/*
 * Holds only the id of the merchant user in the session.
 */
package com.brivitra.client.applets.model;

import lombok.Data;

/**
 * 会话中的商户用户
 */
@Data
public class MerchantUserCommon {

    private Long id;
}
