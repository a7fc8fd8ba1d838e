/*
 * Paging condition for per-store goods rental statistics. It adds merchant, store and a date range
 * to the inherited page fields, which also count in equals and hashCode.
 */
package com.brivitra.applets.query.condition;

import com.brivitra.partner.platform.common.basic.QueryCondition;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 门店物品统计分页查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ScenicOrderGoodsDetailPageCondition extends QueryCondition {

    private Long merchantId;
    private Long storeId;
    private Date beginDate;
    private Date endDate;
}
