/*
 * Lombok data holder for one rental period: start and end times as strings, the period length, the
 * rent unit and the rent amount.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class ScenicOrderGoodsPeriodResponse {

    private String startTime;
    private String endTime;
    private Integer periodTime;
    private Integer periodRentUnit;
    private BigDecimal rentAmount;

}
