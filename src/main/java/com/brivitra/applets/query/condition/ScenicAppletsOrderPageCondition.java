/*
 * Paging condition for merchant order lists. It adds a merchant, a time window and an optional
 * order status to the inherited page number and size, and those inherited fields take part in
 * equals and hashCode.
 */
package com.brivitra.applets.query.condition;

import com.brivitra.partner.platform.common.basic.QueryCondition;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 订单分页查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ScenicAppletsOrderPageCondition extends QueryCondition {

    private Long merchantId;
    private Date startTime;
    private Date endTime;
    private Byte status;
}
