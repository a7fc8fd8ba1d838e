/*
 * Goods data shown for an order. It carries descriptive fields, rent and deposit amounts as
 * BigDecimal, the renting rule fields unit, unitType and computeRule, and the limit fields
 * limitType, limitTime and limitTimePoint. Price periods are held as ScenicGoodsPeriod rows.
 */
package com.brivitra.applets.query.dto;

import com.brivitra.applets.dal.model.ScenicGoodsPeriod;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 订单物品信息
 */
@Data
public class OrderGoodsDetailDTO {

    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private String goodsDesc;
    private Byte rentStatus;
    private Float unit;
    private Byte unitType;
    private Byte computeRule;
    private BigDecimal rentAmt;
    private BigDecimal deposit;
    private Byte limitType;
    private Integer limitTime;
    /**
     * Held as a Date here, while OrderGoodsDetailResponse carries it as a String.
     */
    private Date limitTimePoint;
    private List<ScenicGoodsPeriod> periodList;
}
