/*
 * Paging condition for ScenicAppletsStoreGoodsQuery. Both ids are bound into its SQL, and the
 * offset comes from the inherited page fields.
 */
package com.brivitra.applets.query.condition;

import com.brivitra.partner.platform.common.basic.QueryCondition;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店物品分页查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreGoodsListCondition extends QueryCondition {

    private Long merchantId;
    private Long storeId;
}
