/*
 * Row of selectMerchantStoreList, with storeId filled from the store_id alias.
 */
package com.brivitra.applets.query.dto;

import lombok.Data;

/**
 * 商户门店
 */
@Data
public class MerchantStoreListDTO {

    private Long storeId;
    private String storeName;
    private String address;
}
