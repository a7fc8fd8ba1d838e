/*
 * One goods line in ScenicOrderDetailDTO.orderGoodsList, with its count, rent status, and rent and
 * guarantee amounts.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 订单详情中的物品
 */
@Data
public class ScenicOrderGoodsDTO {

    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private Integer goodsNum;
    private Byte rentStatus;
    private BigDecimal rentAmount;
    private BigDecimal guaranteeAmount;
}
