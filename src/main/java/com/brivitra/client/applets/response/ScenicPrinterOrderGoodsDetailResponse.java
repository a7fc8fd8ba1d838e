/*
 * Lombok data holder for a printed order summary: merchant, store and cashier names, order number,
 * loan date, item count, remark and the goods list.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.util.List;

@Data
public class ScenicPrinterOrderGoodsDetailResponse {
    /** 商铺名称 */
    private String merchantName;
    /** 经营点名称 */
    private String storeName;
    /** 收银员名称 */
    private String cashierName;
    /** 订单号 */
    private String orderNum;
    /** 租借日期 */
    private String loanDate;
    /** 共计数量 */
    private Integer countNumber;
    /** 备注 */
    private String remark;

    /**
     * Entries are OrderGoodsMessageDataResponse, not OrderGoodsPrinterDetailResponse, and
     * countNumber is set separately from this list's size.
     */
    private List<OrderGoodsMessageDataResponse> goodsList;

}
