/*
 * Finds the store a merchant user belongs to by reading store_user by merchant_user_id. It maps
 * merchant_id, store_id and the store_user row id, as storeUserId, into MerchantStoreDTO.
 */
package com.brivitra.applets.query;

import com.brivitra.applets.query.dto.MerchantStoreDTO;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 商户用户所在门店
 */
@Service
public class MerchantStoreQuery {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 商户用户没有门店时为 null
     */
    public MerchantStoreDTO selectMerchantStoreByMerchantUserId(Long merchantUserId) {
        // Null when the user has no store_user row. singleResult throws if the user has several.
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT merchant_id, store_id, id AS store_user_id FROM store_user WHERE merchant_user_id = :merchantUserId",
                Collections.singletonMap("merchantUserId", merchantUserId),
                BeanPropertyRowMapper.newInstance(MerchantStoreDTO.class)));
    }
}
