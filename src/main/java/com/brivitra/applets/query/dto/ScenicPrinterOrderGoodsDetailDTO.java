/*
 * Data for an order's printed receipt: merchant, store and cashier names, order number, loan date,
 * countNumber, remark, and the goods lines as OrderGoodsMessageData.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * 订单打印凭证
 */
@Data
public class ScenicPrinterOrderGoodsDetailDTO {

    private String merchantName;
    private String storeName;
    private String cashierName;
    private String orderNum;
    private Date loanDate;
    private Integer countNumber;
    private String remark;
    private List<OrderGoodsMessageData> goodsList;
}
