/*
 * Lists every store of one merchant, ordered by id, as MerchantStoreListDTO rows.
 */
package com.brivitra.applets.query;

import com.brivitra.applets.query.dto.MerchantStoreListDTO;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 商户门店
 */
@Service
public class ScenicStoreQuery {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    public List<MerchantStoreListDTO> selectMerchantStoreList(Long merchantId) {
        // No paging is applied, so all of the merchant's stores are returned. An unknown merchant
        // gives an empty list, not null. The id column is aliased to store_id so the row mapper
        // fills storeId.
        return jdbcTemplate.query(
                "SELECT id AS store_id, store_name, address FROM scenic_store WHERE merchant_id = :merchantId ORDER BY id",
                Collections.singletonMap("merchantId", merchantId),
                BeanPropertyRowMapper.newInstance(MerchantStoreListDTO.class));
    }
}
