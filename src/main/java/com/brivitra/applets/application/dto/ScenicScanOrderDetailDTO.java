/*
 * Scan view of one order. selectScanOrderDetail maps the scalar fields from scenic_order, with
 * orderId from the id column. It then sets orderGoodsList from scenic_order_goods in id order.
 */
package com.brivitra.applets.application.dto;

import com.brivitra.applets.dal.model.ScenicOrderGoods;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 扫码订单详情
 */
@Data
public class ScenicScanOrderDetailDTO {

    private Long orderId;
    private String orderNum;
    private Byte status;
    private BigDecimal depositAmount;
    private String remark;
    private Date createTime;
    private List<ScenicOrderGoods> orderGoodsList;
}
