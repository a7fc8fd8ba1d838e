/*
 * Read-only order queries: a paged merchant order list, full order detail, a goods line's rules
 * with price periods, rental tags, per-goods rent counts for a store and printer voucher data.
 * Paged methods run the page query and a COUNT(*) over the same FROM/WHERE fragment with the same
 * parameters, so the total matches the filtered rows. FIRST_GOODS and GOODS_COUNT are correlated
 * subqueries embedded per order row. selectGoodsPeriods is also what goodsFee uses for period
 * pricing.
 */
package com.brivitra.applets.query;

import com.brivitra.applets.dal.model.ScenicGoodsPeriod;
import com.brivitra.applets.query.condition.ScenicAppletsOrderPageCondition;
import com.brivitra.applets.query.condition.ScenicOrderGoodsDetailPageCondition;
import com.brivitra.applets.query.dto.OrderGoodsDetailDTO;
import com.brivitra.applets.query.dto.OrderGoodsMessageData;
import com.brivitra.applets.query.dto.ScenicOrderDetailDTO;
import com.brivitra.applets.query.dto.ScenicOrderGoodsDTO;
import com.brivitra.applets.query.dto.ScenicOrderGoodsDetailDTO;
import com.brivitra.applets.query.dto.ScenicOrderListDTO;
import com.brivitra.applets.query.dto.ScenicPrinterOrderGoodsDetailDTO;
import com.brivitra.partner.platform.common.basic.PagingResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 景区订单查询
 */
@Service
public class ScenicAppletsOrderQuery {

    /**
     * Each filter is switched off by passing null, through the ":x IS NULL OR" form. Both
     * create_time bounds are inclusive. The LEFT JOIN keeps orders whose store row is missing,
     * with a null store name.
     */
    private static final String ORDER_PAGE = " FROM scenic_order o LEFT JOIN scenic_store s ON s.id = o.store_id"
            + " WHERE o.merchant_id = :merchantId"
            + " AND (:startTime IS NULL OR o.create_time >= :startTime)"
            + " AND (:endTime IS NULL OR o.create_time <= :endTime)"
            + " AND (:status IS NULL OR o.status = :status)";

    /**
     * %s is filled with a column name. The subquery takes the goods line with the smallest id and
     * is null for an order without goods.
     */
    private static final String FIRST_GOODS = "(SELECT og.%s FROM scenic_order_goods og WHERE og.order_id = o.id ORDER BY og.id LIMIT 1)";

    /**
     * COALESCE turns an order without goods into 0 rather than null.
     */
    private static final String GOODS_COUNT = "(SELECT COALESCE(SUM(og.goods_num), 0) FROM scenic_order_goods og WHERE og.order_id = o.id)";

    /**
     * Limits results to goods claimed by the store that also belong to the merchant.
     */
    private static final String STORE_GOODS = " FROM scenic_store_goods sg JOIN scenic_goods g ON g.id = sg.goods_id"
            + " WHERE sg.store_id = :storeId AND g.merchant_id = :merchantId";

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * 商户订单，按下单时间倒序
     */
    public PagingResult<ScenicOrderListDTO> queryOrderPage(ScenicAppletsOrderPageCondition condition) {
        MapSqlParameterSource params = new MapSqlParameterSource("merchantId", condition.getMerchantId())
                .addValue("startTime", condition.getStartTime())
                .addValue("endTime", condition.getEndTime())
                .addValue("status", condition.getStatus())
                .addValue("offset", condition.offset())
                .addValue("pageSize", condition.getPageSize());
        // Ties on create_time are ordered by id, so rows do not shift between pages. LIMIT offset,
        // count is MySQL syntax.
        List<ScenicOrderListDTO> items = jdbcTemplate.query("SELECT o.id AS order_id, o.order_num, o.status, s.store_name, "
                        + String.format(FIRST_GOODS, "goods_name") + " AS first_goods_name, "
                        + String.format(FIRST_GOODS, "goods_pic") + " AS first_goods_pic, "
                        + GOODS_COUNT + " AS goods_count, o.deposit_amount, o.create_time" + ORDER_PAGE
                        + " ORDER BY o.create_time DESC, o.id DESC LIMIT :offset, :pageSize",
                params, BeanPropertyRowMapper.newInstance(ScenicOrderListDTO.class));
        // The COUNT query has no offset or pageSize placeholders, so those parameters go unused
        // there.
        return new PagingResult<>(items, jdbcTemplate.queryForObject("SELECT COUNT(*)" + ORDER_PAGE, params, Integer.class));
    }

    /**
     * 订单详情及其物品，订单不存在时为 null
     */
    public ScenicOrderDetailDTO queryOrderDetailById(Long orderId) {
        MapSqlParameterSource params = new MapSqlParameterSource("orderId", orderId);
        // Null when no order has that id.
        ScenicOrderDetailDTO detail = DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT o.id, o.order_num, o.merchant_id, o.store_id, s.store_name, o.ali_user_id, o.status,"
                        + " o.deposit_amount, o.rent_amount, o.damage_amount, o.pay_amount, o.return_type, o.cancel_type,"
                        + " o.tag_lists, o.return_tag_lists, o.remark, o.store_user_id, o.create_time, o.loan_time,"
                        + " o.return_time, o.express_company, o.express_no, o.mail_time"
                        + " FROM scenic_order o LEFT JOIN scenic_store s ON s.id = o.store_id WHERE o.id = :orderId",
                params, BeanPropertyRowMapper.newInstance(ScenicOrderDetailDTO.class)));
        if (detail != null) {
            // Reuses the orderId parameter. Goods come back in id order.
            detail.setOrderGoodsList(jdbcTemplate.query("SELECT goods_id, goods_name, goods_pic, goods_num, rent_status,"
                            + " rent_amount, guarantee_amount FROM scenic_order_goods WHERE order_id = :orderId ORDER BY id",
                    params, BeanPropertyRowMapper.newInstance(ScenicOrderGoodsDTO.class)));
        }
        return detail;
    }

    /**
     * 订单中某件物品的租借规则与价格时段，没有时为 null
     */
    public OrderGoodsDetailDTO selectOrderGoodsDetail(Long orderId, Long goodsId) {
        // If the goods appears on several lines, the lowest id wins. The LEFT JOIN leaves catalog
        // fields null when the scenic_goods row is missing.
        OrderGoodsDetailDTO detail = DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT og.goods_id, og.goods_name, og.goods_pic, g.goods_desc, og.rent_status, og.unit, og.unit_type,"
                        + " og.compute_rule, g.rent_amt, g.deposit, g.limit_type, g.limit_time, g.limit_time_point"
                        + " FROM scenic_order_goods og LEFT JOIN scenic_goods g ON g.id = og.goods_id"
                        + " WHERE og.order_id = :orderId AND og.goods_id = :goodsId ORDER BY og.id LIMIT 1",
                new MapSqlParameterSource("orderId", orderId).addValue("goodsId", goodsId),
                BeanPropertyRowMapper.newInstance(OrderGoodsDetailDTO.class)));
        if (detail != null) {
            // Periods are loaded only when the goods line exists.
            detail.setPeriodList(selectGoodsPeriods(goodsId));
        }
        return detail;
    }

    /**
     * 物品的价格时段，按开始时间排序
     */
    public List<ScenicGoodsPeriod> selectGoodsPeriods(Long goodsId) {
        // start_time order also decides which overlapping period goodsFee picks first.
        return jdbcTemplate.query("SELECT * FROM scenic_goods_period WHERE goods_id = :goodsId ORDER BY start_time",
                Collections.singletonMap("goodsId", goodsId), BeanPropertyRowMapper.newInstance(ScenicGoodsPeriod.class));
    }

    /**
     * 商户订单出租时记录的物品标签（逗号分隔）
     */
    public List<String> selectOrderGoodsTagList(String orderNum, Long merchantId) {
        String tagLists = DataAccessUtils.singleResult(jdbcTemplate.queryForList(
                "SELECT tag_lists FROM scenic_order WHERE order_num = :orderNum AND merchant_id = :merchantId",
                new MapSqlParameterSource("orderNum", orderNum).addValue("merchantId", merchantId), String.class));
        // No order and a blank column both give an empty, modifiable list.
        if (StringUtils.isBlank(tagLists)) {
            return new ArrayList<>();
        }
        // StringUtils.split drops empty tokens, so "a,,b" gives [a, b]. Arrays.asList makes this
        // list fixed-size.
        return Arrays.asList(StringUtils.split(tagLists, ','));
    }

    /**
     * 门店每件物品在日期范围内出租的数量
     */
    public PagingResult<ScenicOrderGoodsDetailDTO> queryOrderGoodsDetailPage(ScenicOrderGoodsDetailPageCondition condition) {
        MapSqlParameterSource params = new MapSqlParameterSource("merchantId", condition.getMerchantId())
                .addValue("storeId", condition.getStoreId())
                .addValue("beginDate", condition.getBeginDate())
                .addValue("endDate", condition.getEndDate())
                .addValue("offset", condition.offset())
                .addValue("pageSize", condition.getPageSize());
        // rent_count sums quantities over the store's orders that have a loan_time within the
        // inclusive date bounds. Example: lines of 2 and 1 in two such orders give 3. Goods never
        // rented show 0.
        List<ScenicOrderGoodsDetailDTO> items = jdbcTemplate.query("SELECT g.id AS goods_id, g.goods_name, g.goods_pic,"
                        + " (SELECT COALESCE(SUM(og.goods_num), 0) FROM scenic_order_goods og JOIN scenic_order o ON o.id = og.order_id"
                        + " WHERE og.goods_id = g.id AND o.store_id = :storeId AND o.loan_time IS NOT NULL"
                        + " AND (:beginDate IS NULL OR o.loan_time >= :beginDate)"
                        + " AND (:endDate IS NULL OR o.loan_time <= :endDate)) AS rent_count"
                        + STORE_GOODS + " ORDER BY g.id LIMIT :offset, :pageSize",
                params, BeanPropertyRowMapper.newInstance(ScenicOrderGoodsDetailDTO.class));
        // The total counts claimed store goods, not rentals.
        return new PagingResult<>(items, jdbcTemplate.queryForObject("SELECT COUNT(*)" + STORE_GOODS, params, Integer.class));
    }

    /**
     * 商户订单的打印凭证数据，订单不存在时为 null
     */
    public ScenicPrinterOrderGoodsDetailDTO selectPrinterVoucherData(String orderNum, Long merchantId) {
        MapSqlParameterSource params = new MapSqlParameterSource("orderNum", orderNum).addValue("merchantId", merchantId);
        // LEFT JOINs leave merchant, store or cashier names null when the joined row is missing,
        // instead of dropping the voucher.
        ScenicPrinterOrderGoodsDetailDTO data = DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT m.merchant_name, s.store_name, su.user_name AS cashier_name, o.order_num, o.loan_time AS loan_date,"
                        + " " + GOODS_COUNT + " AS count_number, o.remark FROM scenic_order o"
                        + " LEFT JOIN merchant m ON m.id = o.merchant_id LEFT JOIN scenic_store s ON s.id = o.store_id"
                        + " LEFT JOIN store_user su ON su.id = o.store_user_id WHERE o.order_num = :orderNum"
                        + " AND o.merchant_id = :merchantId",
                params, BeanPropertyRowMapper.newInstance(ScenicPrinterOrderGoodsDetailDTO.class)));
        if (data != null) {
            // Lines come in id order, matched by order number.
            List<OrderGoodsMessageData> goodsList = jdbcTemplate.query("SELECT og.goods_id, og.goods_name, og.rent_status,"
                            + " og.goods_num, og.unit, og.unit_type, og.compute_rule, og.rent_amount, og.guarantee_amount"
                            + " FROM scenic_order_goods og JOIN scenic_order o ON o.id = og.order_id"
                            + " WHERE o.order_num = :orderNum ORDER BY og.id",
                    params, BeanPropertyRowMapper.newInstance(OrderGoodsMessageData.class));
            // Runs one extra period query per goods line.
            goodsList.forEach(goods -> goods.setPeriodList(selectGoodsPeriods(goods.getGoodsId())));
            data.setGoodsList(goodsList);
        }
        return data;
    }
}
