/*
 * Reads a merchant's four switches from its merchant_config row into a MerchantConfigDTO.
 */
package com.brivitra.applets.query;

import com.brivitra.applets.query.dto.MerchantConfigDTO;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 商户配置
 */
@Service
public class ScenicMerchantConfigQuery {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 商户没有配置时为 null
     */
    public MerchantConfigDTO selectMerchantConfig(Long merchantId) {
        // DataAccessUtils.singleResult returns null for an empty list and throws
        // IncorrectResultSizeDataAccessException when more than one row matches, so each merchant
        // can have at most one config row.
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT buy_instead_return, email_return, cancel_order, confirm_rent_amount FROM merchant_config"
                        + " WHERE merchant_id = :merchantId",
                Collections.singletonMap("merchantId", merchantId),
                BeanPropertyRowMapper.newInstance(MerchantConfigDTO.class)));
    }
}
