/*
 * Full view of one order, without the payment trade number. It holds the ids and status, the
 * deposit, rent, damage and pay amounts, and the return and cancel types. It also carries the tag
 * lists, the store user, the creation, loan, return and mail times, and the express company and
 * number. The order's goods lines are held as ScenicOrderGoodsDTO.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 订单详情（不含支付宝交易号）
 */
@Data
public class ScenicOrderDetailDTO {

    private Long id;
    private String orderNum;
    private Long merchantId;
    private Long storeId;
    private String storeName;
    private String aliUserId;
    private Byte status;
    /**
     * Money amounts are BigDecimal so decimal values stay exact.
     */
    private BigDecimal depositAmount;
    private BigDecimal rentAmount;
    private BigDecimal damageAmount;
    private BigDecimal payAmount;
    private String returnType;
    private String cancelType;
    private String tagLists;
    private String returnTagLists;
    private String remark;
    private Long storeUserId;
    private Date createTime;
    private Date loanTime;
    private Date returnTime;
    private String expressCompany;
    private String expressNo;
    private Date mailTime;
    private List<ScenicOrderGoodsDTO> orderGoodsList;
}
