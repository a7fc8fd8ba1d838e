/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for one rented goods line:
 * its name, rent status, pricing fields and rental periods.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class OrderGoodsPrinterDetailResponse {

    private String goodsName;
    private Byte rentStatus;
    private Float unit;
    private Byte computeRule;
    private Byte unitType;
    private BigDecimal rentAmt;
    private BigDecimal deposit;

    /**
     * Each element carries one period's start and end times, length, rent unit and amount.
     */
    private List<ScenicOrderGoodsPeriodResponse> periodList;

}
