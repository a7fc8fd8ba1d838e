/*
 * Ties a merchant user to a merchant and a store by their ids.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

/**
 * 商户用户所在门店
 */
@Data
public class MerchantStoreDTO {

    private Long merchantId;
    private Long storeId;
    private Long storeUserId;
}
