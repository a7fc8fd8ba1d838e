/*
 * Manages the goods a store has claimed in scenic_store_goods, always addressed by store id plus
 * goods id. obtainGoods checks that the goods belongs to the store's merchant and is not yet
 * claimed, then inserts it delisted. Listing, delisting and deleting share update, which appends
 * the key condition and throws when no row matched.
 */
package com.brivitra.applets.application;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 门店物品的领取、上架、下架与删除，只作用于本门店的物品
 */
@Service
public class ScenicStoreGoodsApplication {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 把门店所属商户的物品领取到门店，初始为下架
     */
    public void obtainGoods(Long storeId, Long goodsId, Long storeUserId) {
        // One parameter set serves all three statements; names a statement does not use are
        // ignored.
        MapSqlParameterSource params = new MapSqlParameterSource("storeId", storeId)
                .addValue("goodsId", goodsId)
                .addValue("storeUserId", storeUserId);
        // Zero when the goods does not exist or belongs to a different merchant than the store.
        Integer merchantGoods = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM scenic_goods g"
                + " JOIN scenic_store s ON s.merchant_id = g.merchant_id WHERE g.id = :goodsId AND s.id = :storeId", params, Integer.class);
        if (merchantGoods == 0) {
            throw new IllegalArgumentException("物品不存在");
        }
        Integer storeGoods = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM scenic_store_goods"
                + " WHERE store_id = :storeId AND goods_id = :goodsId", params, Integer.class);
        // A second claim of the same goods by the same store is rejected.
        if (storeGoods > 0) {
            throw new IllegalArgumentException("该物品已领取");
        }
        // Status 0 is the same delisted value soldoutGoods writes; putawayGoods writes 1.
        jdbcTemplate.update("INSERT INTO scenic_store_goods (store_id, goods_id, status, obtain_user_id)"
                + " VALUES (:storeId, :goodsId, 0, :storeUserId)", params);
    }

    public void putawayGoods(Long storeId, Long goodsId) {
        update("UPDATE scenic_store_goods SET status = 1", storeId, goodsId);
    }

    public void soldoutGoods(Long storeId, Long goodsId) {
        update("UPDATE scenic_store_goods SET status = 0", storeId, goodsId);
    }

    public void deleteGoods(Long storeId, Long goodsId) {
        update("DELETE FROM scenic_store_goods", storeId, goodsId);
    }

    /**
     * sql must not carry its own WHERE, because the store and goods condition is appended here.
     */
    private void update(String sql, Long storeId, Long goodsId) {
        int rows = jdbcTemplate.update(sql + " WHERE store_id = :storeId AND goods_id = :goodsId",
                new MapSqlParameterSource("storeId", storeId).addValue("goodsId", goodsId));
        if (rows == 0) {
            throw new IllegalArgumentException("门店物品不存在");
        }
    }
}
