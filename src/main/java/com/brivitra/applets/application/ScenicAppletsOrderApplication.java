/*
 * Moves a scenic rental order through its statuses with plain JDBC and pays deposits back through
 * Alipay refunds. Each state-changing method locks the order row with lockOrder, checks the
 * current status with checkStatus and writes the new status. Renting and returning also set every
 * goods row of the order through updateGoodsRentStatus. On return the amount owed is the confirmed
 * rent or the sum of goodsFee over the goods, plus damage. Settlement refunds the deposit above
 * the paid amount, while cancel and annul refund the whole deposit. The class-level transaction
 * rolls back on any exception, so a failed refund also undoes the status change made earlier in
 * the same call.
 */
package com.brivitra.applets.application;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.brivitra.applets.application.dto.ScenicOrderReceiptGoodsDTO;
import com.brivitra.applets.application.dto.ScenicScanOrderDetailDTO;
import com.brivitra.applets.dal.model.ScenicGoodsPeriod;
import com.brivitra.applets.dal.model.ScenicOrder;
import com.brivitra.applets.dal.model.ScenicOrderGoods;
import com.brivitra.applets.query.ScenicAppletsOrderQuery;
import com.brivitra.domain.applets.exception.AlipayRequestException;
import com.brivitra.domain.applets.exception.ScenicAppletsOrderNotExistException;
import com.brivitra.domain.applets.model.CancelType;
import com.brivitra.domain.applets.model.ScenicAppletsOrderReturnType;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 景区订单的出租、还回、结算、取消与作废；退款通过支付宝 alipay.trade.refund
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ScenicAppletsOrderApplication {

    private static final Logger logger = Logger.getLogger(ScenicAppletsOrderApplication.class);

    /** 订单状态：待出租、出租中、已还回、已完成、已取消、已作废 */
    private static final byte TO_RENT = 1;
    /**
     * These codes are written to scenic_order.status; RENTING and RETURNED are also written to
     * scenic_order_goods.rent_status.
     */
    private static final byte RENTING = 2;
    private static final byte RETURNED = 3;
    private static final byte FINISHED = 4;
    private static final byte CANCELLED = 5;
    private static final byte ANNULLED = 6;

    /** 计费规则 2：按借出时刻所在时段计费（其余按时长计费） */
    private static final byte RULE_BY_PERIOD = 2;

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Autowired
    private ScenicAppletsOrderQuery scenicAppletsOrderQuery;

    @Autowired
    private AlipayClient alipayClient;

    /**
     * 商户的订单及其物品，没有时为 null
     */
    public ScenicScanOrderDetailDTO selectScanOrderDetail(String orderNum, Long merchantId) {
        // singleResult gives null for no row and throws if more than one row matches; an order
        // number under another merchant gives null.
        ScenicScanOrderDetailDTO detail = DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT id AS order_id, order_num, status, deposit_amount, remark, create_time FROM scenic_order"
                        + " WHERE order_num = :orderNum AND merchant_id = :merchantId",
                new MapSqlParameterSource("orderNum", orderNum).addValue("merchantId", merchantId),
                BeanPropertyRowMapper.newInstance(ScenicScanOrderDetailDTO.class)));
        if (detail != null) {
            // Goods are attached in id order, and only when the order was found.
            detail.setOrderGoodsList(selectOrderGoods(detail.getOrderId()));
        }
        return detail;
    }

    /**
     * 确认出租：待出租 → 出租中
     */
    public void confirmRentGoods(Long orderId, Long storeId, Long storeUserId, String tagLists, String remark) {
        // FOR UPDATE holds the row until the transaction ends, so two concurrent transitions of
        // one order run one after the other; a non-null storeId also limits the lookup to that
        // store.
        ScenicOrder order = lockOrder(orderId, storeId);
        // A wrong status throws IllegalArgumentException before anything is written.
        checkStatus(order, "订单不是待出租状态", TO_RENT);
        // loan_time stored here is the start of duration pricing in confirmReturnGoods and the
        // date filtered on by the rent statistics query.
        jdbcTemplate.update("UPDATE scenic_order SET status = :status, loan_time = :now, tag_lists = :tagLists,"
                        + " remark = :remark, store_user_id = :storeUserId WHERE id = :orderId",
                new MapSqlParameterSource("status", RENTING).addValue("now", new Date()).addValue("tagLists", tagLists)
                        .addValue("remark", remark).addValue("storeUserId", storeUserId).addValue("orderId", orderId));
        updateGoodsRentStatus(orderId, RENTING);
    }

    /**
     * 门店确认密码正确时设置订单租金
     */
    public void confirmRentAmount(Long orderId, String confirmPassword, BigDecimal rentAmount) {
        // No store restriction and no status check; the password comes from the config of the
        // order's own store.
        ScenicOrder order = lockOrder(orderId, null);
        String password = DataAccessUtils.singleResult(jdbcTemplate.queryForList(
                "SELECT confirm_password FROM scenic_store_config WHERE store_id = :storeId",
                new MapSqlParameterSource("storeId", order.getStoreId()), String.class));
        // A store with no config row, or a null stored password, always rejects.
        if (password == null || !password.equals(confirmPassword)) {
            throw new IllegalArgumentException("确认密码错误");
        }
        // A non-null rent_amount replaces the computed fee when the order is returned.
        jdbcTemplate.update("UPDATE scenic_order SET rent_amount = :rentAmount WHERE id = :orderId",
                new MapSqlParameterSource("rentAmount", rentAmount).addValue("orderId", orderId));
    }

    /**
     * 确认还回：出租中 → 已还回，返回应付金额（确认过的租金或按规则计算的租金，加损坏赔偿）
     */
    public BigDecimal confirmReturnGoods(Long orderId, Long storeId, Long storeUserId, BigDecimal damageAmt,
                                         ScenicAppletsOrderReturnType returnType, String tagLists, String remark) {
        ScenicOrder order = lockOrder(orderId, storeId);
        checkStatus(order, "订单不是出租中状态", RENTING);
        // One timestamp serves as both the stored return_time and the end of the fee period, so
        // the two always agree.
        Date now = new Date();
        // COALESCE keeps the existing tag list and remark when null is passed, as
        // confirmReceiptGoods does.
        jdbcTemplate.update("UPDATE scenic_order SET status = :status, return_time = :now, return_type = :returnType,"
                        + " damage_amount = :damageAmt, return_tag_lists = COALESCE(:tagLists, return_tag_lists),"
                        + " remark = COALESCE(:remark, remark) WHERE id = :orderId",
                new MapSqlParameterSource("status", RETURNED).addValue("now", now).addValue("returnType", returnType.name())
                        .addValue("damageAmt", damageAmt).addValue("tagLists", tagLists).addValue("remark", remark)
                        .addValue("orderId", orderId));
        updateGoodsRentStatus(orderId, RETURNED);
        // Read from the row locked before the update; null means no rent was confirmed, so the fee
        // is computed.
        BigDecimal rentAmount = order.getRentAmount();
        if (rentAmount == null) {
            rentAmount = BigDecimal.ZERO;
            for (ScenicOrderGoods goods : selectOrderGoods(orderId)) {
                // Example: two goods lines priced 30 and 20 give a rent of 50.
                rentAmount = rentAmount.add(goodsFee(goods, order.getLoanTime(), now));
            }
        }
        // damageAmt must not be null, because add would throw NullPointerException. Example: rent
        // 50 plus damage 10 returns 60.
        return rentAmount.add(damageAmt);
    }

    /**
     * 结算：已还回 → 已完成，押金多于应付金额的部分退回
     */
    public void confirmOrderPay(BigDecimal payAmount, Long orderId, Long storeId, Long storeUserId, BigDecimal damageAmt) {
        ScenicOrder order = lockOrder(orderId, storeId);
        checkStatus(order, "订单不是已还回状态", RETURNED);
        // payAmount is stored as passed in; this method does not compare it with the computed
        // charge.
        jdbcTemplate.update("UPDATE scenic_order SET status = :status, pay_amount = :payAmount WHERE id = :orderId",
                new MapSqlParameterSource("status", FINISHED).addValue("payAmount", payAmount).addValue("orderId", orderId));
        // Example: deposit 100 and payment 30 refund 70. A payment at or above the deposit refunds
        // nothing, and no extra charge is taken here.
        BigDecimal refundAmount = order.getDepositAmount().subtract(payAmount);
        if (refundAmount.signum() > 0) {
            try {
                refund(order, refundAmount);
            } catch (AlipayApiException e) {
                logger.error("订单" + order.getOrderNum() + "退款失败", e);
                // The unchecked exception rolls back the FINISHED status written above.
                throw new AlipayRequestException();
            }
        }
    }

    /**
     * 确认收到邮寄还回的物品并立即结算
     */
    public void confirmReceiptGoods(Long orderId, Long storeId, Long storeUserId, BigDecimal damageAmt,
                                    ScenicAppletsOrderReturnType returnType) {
        // Both steps run in one transaction, so the lockOrder in confirmOrderPay sees the RETURNED
        // status written here. Null tags and remark leave those columns unchanged.
        BigDecimal payAmount = confirmReturnGoods(orderId, storeId, storeUserId, damageAmt, returnType, null, null);
        confirmOrderPay(payAmount, orderId, storeId, storeUserId, damageAmt);
    }

    /**
     * 取消订单：待出租 → 已取消，退回全部押金
     */
    public void cancelOrder(Long orderId, Long storeUserId, CancelType cancelType) throws AlipayApiException {
        ScenicOrder order = lockOrder(orderId, null);
        // Only TO_RENT passes; other statuses throw before any write.
        checkStatus(order, "只有待出租的订单可以取消", TO_RENT);
        jdbcTemplate.update("UPDATE scenic_order SET status = :status, cancel_type = :cancelType WHERE id = :orderId",
                new MapSqlParameterSource("status", CANCELLED).addValue("cancelType", cancelType.name()).addValue("orderId", orderId));
        // AlipayApiException propagates as a checked exception, and rollbackFor Exception rolls
        // back the CANCELLED status.
        refundDeposit(order);
    }

    /**
     * 作废订单：未完成的订单 → 已作废，退回全部押金
     */
    public void annulOrder(Long orderId, Long storeUserId) throws AlipayApiException {
        ScenicOrder order = lockOrder(orderId, null);
        // FINISHED, CANCELLED and ANNULLED orders are rejected, so neither this path nor
        // cancelOrder refunds them again.
        checkStatus(order, "订单已结束，不能作废", TO_RENT, RENTING, RETURNED);
        jdbcTemplate.update("UPDATE scenic_order SET status = :status WHERE id = :orderId",
                new MapSqlParameterSource("status", ANNULLED).addValue("orderId", orderId));
        refundDeposit(order);
    }

    /**
     * 商户订单的邮寄快递信息，订单不存在时为 null
     */
    public ScenicOrderReceiptGoodsDTO receiptGoods(Long orderId, Long merchantId) {
        // Returns null when no order has that id under that merchant.
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT id AS order_id, express_company, express_no, mail_time FROM scenic_order WHERE id = :orderId"
                        + " AND merchant_id = :merchantId",
                new MapSqlParameterSource("orderId", orderId).addValue("merchantId", merchantId),
                BeanPropertyRowMapper.newInstance(ScenicOrderReceiptGoodsDTO.class)));
    }

    /**
     * 一件订单物品的租金：按时长为单价 × 开始计费的时长单位数（至少一个），按时段为借出时刻所在时段的租金；再乘数量
     */
    private BigDecimal goodsFee(ScenicOrderGoods goods, Date loanTime, Date returnTime) {
        // null means no price period matched yet.
        BigDecimal price = null;
        // Only period-rule goods look at periods. A period-rule goods whose loan time falls in no
        // period is priced by duration below.
        if (goods.getComputeRule() == RULE_BY_PERIOD) {
            LocalTime loan = timeOfDay(loanTime);
            for (ScenicGoodsPeriod period : scenicAppletsOrderQuery.selectGoodsPeriods(goods.getGoodsId())) {
                // Both bounds are inclusive and compared as times of day only. The first match in
                // start_time order wins, and a period whose start is after its end never matches.
                if (!loan.isBefore(timeOfDay(period.getStartTime())) && !loan.isAfter(timeOfDay(period.getEndTime()))) {
                    price = period.getRentAmount();
                    break;
                }
            }
        }
        if (price == null) {
            // Block length in milliseconds. Example: unit 2 with unitType 2 (60 minutes) gives 2 ×
            // 60 × 60000 = 7,200,000.
            double blockMillis = goods.getUnit() * unitMinutes(goods.getUnitType()) * 60000d;
            // Example: 10:00 to 13:30 is 12,600,000 ms; divided by 7,200,000 that is 1.75, which
            // rounds up to 2 blocks. A zero or negative span still charges 1 block.
            long blocks = Math.max(1L, (long) Math.ceil((returnTime.getTime() - loanTime.getTime()) / blockMillis));
            // Example: unit price 15 × 2 blocks = 30.
            price = goods.getRentAmount().multiply(BigDecimal.valueOf(blocks));
        }
        // Both period and duration prices are multiplied by quantity. Example: 30 × 3 = 90.
        return price.multiply(BigDecimal.valueOf(goods.getGoodsNum()));
    }

    /**
     * Minutes per unit type: 1 is a minute, 2 an hour, 3 a day. Any other value throws and rolls
     * back the return. A null unitType throws NullPointerException when unboxed.
     */
    private static long unitMinutes(Byte unitType) {
        switch (unitType) {
            case 1:
                return 1;
            case 2:
                return 60;
            case 3:
                return 24 * 60;
            default:
                throw new IllegalArgumentException("物品计费单位错误");
        }
    }

    private static LocalTime timeOfDay(Date date) {
        // Drops the date and uses the JVM default zone, so period matching depends on the server's
        // time zone.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalTime();
    }

    private void refundDeposit(ScenicOrder order) throws AlipayApiException {
        // A null, zero or negative deposit sends no refund.
        if (order.getDepositAmount() != null && order.getDepositAmount().signum() > 0) {
            refund(order, order.getDepositAmount());
        }
    }

    private void refund(ScenicOrder order, BigDecimal amount) throws AlipayApiException {
        JSONObject bizContent = new JSONObject();
        // trade_no identifies the original Alipay trade being refunded.
        bizContent.put("trade_no", order.getTradeNo());
        // Rounded half-up to two decimals, for example 70.005 becomes 70.01. toPlainString avoids
        // exponent notation.
        bizContent.put("refund_amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        // The order number serves as the refund request number.
        bizContent.put("out_request_no", order.getOrderNum());
        AlipayTradeRefundRequest request = new AlipayTradeRefundRequest();
        request.setBizContent(bizContent.toJSONString());
        // Transport failures surface as AlipayApiException. A business rejection comes back as an
        // unsuccessful response.
        AlipayTradeRefundResponse response = alipayClient.execute(request);
        // A rejected refund is logged with Alipay's sub code and message, then thrown so the
        // transaction rolls back.
        if (!response.isSuccess()) {
            logger.warn("订单" + order.getOrderNum() + "退款被拒绝:" + response.getSubCode() + " " + response.getSubMsg());
            throw new AlipayRequestException();
        }
    }

    private ScenicOrder lockOrder(Long orderId, Long storeId) {
        // Only the selected columns are filled. Passing a null storeId skips the store check.
        ScenicOrder order = DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT id, order_num, store_id, status, trade_no, deposit_amount, rent_amount, loan_time FROM scenic_order"
                        + " WHERE id = :orderId AND (:storeId IS NULL OR store_id = :storeId) FOR UPDATE",
                new MapSqlParameterSource("orderId", orderId).addValue("storeId", storeId),
                BeanPropertyRowMapper.newInstance(ScenicOrder.class)));
        if (order == null) {
            // Also thrown when the order exists but belongs to another store.
            throw new ScenicAppletsOrderNotExistException();
        }
        return order;
    }

    /**
     * Passes if the status equals any allowed code and throws with the given message otherwise.
     */
    private static void checkStatus(ScenicOrder order, String message, byte... allowed) {
        for (byte status : allowed) {
            if (order.getStatus() == status) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

    private List<ScenicOrderGoods> selectOrderGoods(Long orderId) {
        // Rows come in id order, which fixes the order of lines in the scan detail.
        return jdbcTemplate.query("SELECT * FROM scenic_order_goods WHERE order_id = :orderId ORDER BY id",
                new MapSqlParameterSource("orderId", orderId), BeanPropertyRowMapper.newInstance(ScenicOrderGoods.class));
    }

    private void updateGoodsRentStatus(Long orderId, byte rentStatus) {
        // Every goods row of the order gets the same status.
        jdbcTemplate.update("UPDATE scenic_order_goods SET rent_status = :rentStatus WHERE order_id = :orderId",
                new MapSqlParameterSource("rentStatus", rentStatus).addValue("orderId", orderId));
    }
}
