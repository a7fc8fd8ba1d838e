/*
 * Holds one merchant_config row; each Byte field is filled from its snake_case column.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

/**
 * 商户配置
 */
@Data
public class MerchantConfigDTO {

    private Byte buyInsteadReturn;
    private Byte emailReturn;
    private Byte cancelOrder;
    private Byte confirmRentAmount;
}
