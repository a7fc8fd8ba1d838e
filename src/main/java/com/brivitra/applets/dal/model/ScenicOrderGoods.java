/*
 * One goods line of an order, loaded with SELECT *. goodsFee prices it from computeRule, unit,
 * unitType, rentAmount and goodsNum, and rentStatus follows the order's rent and return.
 */
package com.brivitra.applets.dal.model;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 订单物品（scenic_order_goods）
 */
@Data
public class ScenicOrderGoods {

    private Long id;
    private Long orderId;
    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private Integer goodsNum;
    private Byte rentStatus;
    private Float unit;
    private Byte unitType;
    private Byte computeRule;
    private BigDecimal rentAmount;
    private BigDecimal guaranteeAmount;
}
