/*
 * One goods line of an order's printed receipt. It holds the count, the rent and guarantee
 * amounts, the renting rule fields and the price periods. ScenicPrinterOrderGoodsDetailDTO keeps a
 * list of these.
 */
package com.brivitra.applets.query.dto;

import com.brivitra.applets.dal.model.ScenicGoodsPeriod;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 打印凭证中的物品
 */
@Data
public class OrderGoodsMessageData {

    /**
     * goodsId has no counterpart in OrderGoodsMessageDataResponse.
     */
    private Long goodsId;
    private String goodsName;
    private Byte rentStatus;
    private Integer goodsNum;
    private Float unit;
    private Byte unitType;
    private Byte computeRule;
    private BigDecimal rentAmount;
    private BigDecimal guaranteeAmount;
    private List<ScenicGoodsPeriod> periodList;
}
