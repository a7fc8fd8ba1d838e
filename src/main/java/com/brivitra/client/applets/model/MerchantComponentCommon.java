/*
 * Holds a single permission code for a merchant user's component.
 */
package com.brivitra.client.applets.model;

import lombok.Data;

/**
 * 商户用户可用的功能组件，code 为权限码
 */
@Data
public class MerchantComponentCommon {

    private String code;
}
