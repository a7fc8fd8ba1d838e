/*
 * Client-facing receipt goods line. It has the fields of OrderGoodsMessageData without goodsId,
 * and its periods are ScenicOrderGoodsPeriodResponse.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 打印凭证中的物品
 */
@Data
public class OrderGoodsMessageDataResponse {

    private String goodsName;
    private Byte rentStatus;
    private Integer goodsNum;
    private Float unit;
    private Byte unitType;
    private Byte computeRule;
    private BigDecimal rentAmount;
    private BigDecimal guaranteeAmount;

    private List<ScenicOrderGoodsPeriodResponse> periodList;

}
