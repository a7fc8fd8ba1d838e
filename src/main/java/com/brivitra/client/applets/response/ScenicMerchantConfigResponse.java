/*
 * Lombok data holder for four byte-valued merchant settings on returns, order cancellation and
 * rent-amount confirmation.
 */
package com.brivitra.client.applets.response;

import lombok.Data;

@Data
public class ScenicMerchantConfigResponse {

        private Byte buyInsteadReturn;
        private Byte emailReturn;
        private Byte cancelOrder;
        private Byte confirmRentAmount;
 }
