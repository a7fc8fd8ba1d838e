/*
 * Express mailing details of one order, mapped by receiptGoods from scenic_order columns.
 */
package com.brivitra.applets.application.dto;

import lombok.Data;

import java.util.Date;

/**
 * 邮寄快递信息
 */
@Data
public class ScenicOrderReceiptGoodsDTO {

    private Long orderId;
    private String expressCompany;
    private String expressNo;
    private Date mailTime;
}
