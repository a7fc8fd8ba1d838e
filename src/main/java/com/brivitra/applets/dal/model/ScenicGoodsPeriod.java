/*
 * One price period of a goods. goodsFee compares startTime and endTime as times of day only and
 * charges rentAmount when the loan time falls inside.
 */
package com.brivitra.applets.dal.model;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 物品价格时段（scenic_goods_period）
 */
@Data
public class ScenicGoodsPeriod {

    private Long id;
    private Long goodsId;
    private Date startTime;
    private Date endTime;
    private Integer periodTime;
    private Integer periodRentUnit;
    private BigDecimal rentAmount;
}
