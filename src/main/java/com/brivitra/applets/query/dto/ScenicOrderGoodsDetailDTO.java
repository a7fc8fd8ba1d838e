/*
 * One row of a store's rental statistics: a goods item and its rentCount.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

/**
 * 门店物品出租统计
 */
@Data
public class ScenicOrderGoodsDetailDTO {

    private Long goodsId;
    private String goodsName;
    private String goodsPic;
    private Integer rentCount;
}
