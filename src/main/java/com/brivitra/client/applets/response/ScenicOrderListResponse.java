/*
 * Client-facing order list item. It has the same field names and types as ScenicOrderListDTO, so
 * the two map onto each other field by field.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 订单列表项
 */
@Data
public class ScenicOrderListResponse {

    private Long orderId;
    private String orderNum;
    private Byte status;
    private String storeName;
    private String firstGoodsName;
    private String firstGoodsPic;
    private Integer goodsCount;
    private BigDecimal depositAmount;
    private Date createTime;

}
