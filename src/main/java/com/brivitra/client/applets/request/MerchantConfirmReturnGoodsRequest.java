/*
 * Confirms an order's return; damageAmount arrives as text rather than as a number.
 */
package com.brivitra.client.applets.request;

import lombok.Data;

/**
 * 确认还回物品
 */
@Data
public class MerchantConfirmReturnGoodsRequest {

    private Long orderId;
    private String damageAmount;
    private String tagLists;
    private String remark;
}
