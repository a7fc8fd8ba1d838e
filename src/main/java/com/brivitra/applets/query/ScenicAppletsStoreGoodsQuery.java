/*
 * Pages through one merchant's goods from the view of one store. selectStoreGoods lists goods
 * already linked to the store through scenic_store_goods, and selectObtainableGoods lists the
 * merchant's goods with no such link. Both methods build the same named parameters from the
 * condition. Each then runs a page query ordered by goods id with LIMIT offset, size, runs a COUNT
 * over the same FROM/WHERE fragment, and wraps both results in a PagingResult.
 */
package com.brivitra.applets.query;

import com.brivitra.applets.query.condition.StoreGoodsListCondition;
import com.brivitra.applets.query.dto.MerchantGoodsListDTO;
import com.brivitra.applets.query.dto.StoreGoodsListDTO;
import com.brivitra.partner.platform.common.basic.PagingResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 门店物品
 */
@Service
public class ScenicAppletsStoreGoodsQuery {

    /**
     * Shared tail for the page and count queries, so the total is taken over the same rows the
     * page is drawn from. The merchant filter sits on the goods table, so a link row that points
     * at another merchant's goods is left out.
     */
    private static final String STORE_GOODS = " FROM scenic_store_goods sg JOIN scenic_goods g ON g.id = sg.goods_id"
            + " WHERE sg.store_id = :storeId AND g.merchant_id = :merchantId";

    /**
     * Merchant goods that have no link row for this store. NOT EXISTS yields each goods row at
     * most once, however many link rows exist.
     */
    private static final String OBTAINABLE_GOODS = " FROM scenic_goods g WHERE g.merchant_id = :merchantId"
            + " AND NOT EXISTS (SELECT 1 FROM scenic_store_goods sg WHERE sg.store_id = :storeId AND sg.goods_id = g.id)";

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 门店已领取的物品
     */
    public PagingResult<StoreGoodsListDTO> selectStoreGoods(StoreGoodsListCondition condition) {
        MapSqlParameterSource params = params(condition);
        // The first statement returns at most pageSize rows starting at offset, and the second
        // counts every matching row for the total. BeanPropertyRowMapper fills the DTO by matching
        // snake_case aliases, so goods_id becomes goodsId.
        return new PagingResult<>(jdbcTemplate.query(
                "SELECT g.id AS goods_id, g.goods_name, g.goods_pic, g.rent_amt, g.deposit, sg.status" + STORE_GOODS
                        + " ORDER BY g.id LIMIT :offset, :pageSize", params,
                BeanPropertyRowMapper.newInstance(StoreGoodsListDTO.class)),
                jdbcTemplate.queryForObject("SELECT COUNT(*)" + STORE_GOODS, params, Integer.class));
    }

    /**
     * 商户物品中门店尚未领取的
     */
    public PagingResult<MerchantGoodsListDTO> selectObtainableGoods(StoreGoodsListCondition condition) {
        MapSqlParameterSource params = params(condition);
        // Same two-statement pattern as selectStoreGoods, but with no status column, because these
        // goods have no link row to carry one.
        return new PagingResult<>(jdbcTemplate.query(
                "SELECT g.id AS goods_id, g.goods_name, g.goods_pic, g.rent_amt, g.deposit" + OBTAINABLE_GOODS
                        + " ORDER BY g.id LIMIT :offset, :pageSize", params,
                BeanPropertyRowMapper.newInstance(MerchantGoodsListDTO.class)),
                jdbcTemplate.queryForObject("SELECT COUNT(*)" + OBTAINABLE_GOODS, params, Integer.class));
    }

    /**
     * The count queries leave offset and pageSize unused. Offset comes from QueryCondition.offset,
     * so pageNumber 3 with pageSize 10 skips 20 rows.
     */
    private MapSqlParameterSource params(StoreGoodsListCondition condition) {
        return new MapSqlParameterSource("storeId", condition.getStoreId())
                .addValue("merchantId", condition.getMerchantId())
                .addValue("offset", condition.offset())
                .addValue("pageSize", condition.getPageSize());
    }
}
