/*
 * Row of selectStoreGoods. Status comes from the link row sg.status, not from the goods row.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 门店物品，status 1 上架 0 下架
 */
@Data
public class StoreGoodsListDTO {

    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private BigDecimal rentAmt;
    private BigDecimal deposit;
    private Byte status;
}
