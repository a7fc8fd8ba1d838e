/*
 * Row of selectObtainableGoods; goodsId is filled from the goods_id alias of g.id.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 门店可领取的商户物品
 */
@Data
public class MerchantGoodsListDTO {

    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private BigDecimal rentAmt;
    private BigDecimal deposit;
}
