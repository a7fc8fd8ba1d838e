/*
 * Order snapshot filled by lockOrder. status holds the lifecycle codes, and a non-null rentAmount
 * overrides the computed rent on return.
 */
package com.brivitra.applets.dal.model;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 景区订单（scenic_order）
 */
@Data
public class ScenicOrder {

    private Long id;
    private String orderNum;
    private Long storeId;
    private Byte status;
    private String tradeNo;
    private BigDecimal depositAmount;
    private BigDecimal rentAmount;
    private Date loanTime;
}
