/*
 * Client-facing counterpart of OrderGoodsDetailDTO with the same fields. The differences are that
 * limitTimePoint is text and each price period is a ScenicOrderGoodsPeriodResponse.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单物品信息：租借规则、押金、限制与价格时段
 */
@Data
public class OrderGoodsDetailResponse {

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
     * A String here, while the DTO holds a Date, so the value must be formatted wherever one is
     * mapped onto the other.
     */
    private String limitTimePoint;

    private List<ScenicOrderGoodsPeriodResponse> periodList;

}
