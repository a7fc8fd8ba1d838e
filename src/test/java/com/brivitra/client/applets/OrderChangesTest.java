/*
 * Drives the state changes of scenic orders through the HTTP API and checks the resulting rows
 * straight from the database: lending, rent amount confirmation, return, mailed receipt, cancel
 * and annul. Orders are read through order(), goods rows through goodsRentStatus, and the shared
 * end-of-return checks are gathered in assertSettled.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The order changes of /scenic_order, with refunds through the Alipay gateway stand-in. A finished order proves
 * the refund went through: a refused refund rolls the settlement back.
 */
class OrderChangesTest extends ApiTestSupport {

    /**
     * Gives one rent_status per goods row of the order, ordered by id so that a list such as
     * List.of(2, 2) compares in a stable order.
     */
    private static List<Integer> goodsRentStatus(long orderId) {
        return jdbc.queryForList("SELECT rent_status FROM scenic_order_goods WHERE order_id = ? ORDER BY id", Integer.class, orderId);
    }

    /**
     * Checks the end state of a return: order status 4, the given pay amount and return type, a
     * return time, and rent_status 3 on every goods row. BigDecimal.equals also compares scale, so
     * "45.00" matches a column value of 45.00 but not 45.
     */
    private static void assertSettled(long orderId, String payAmount, String returnType) {
        Map<String, Object> order = order(orderId);
        assertEquals(4, ((Number) order.get("status")).intValue());
        assertEquals(new BigDecimal(payAmount), order.get("pay_amount"));
        assertEquals(returnType, order.get("return_type"));
        assertNotNull(order.get("return_time"));
        assertTrue(goodsRentStatus(orderId).stream().allMatch(status -> status == 3));
    }

    @Test
    void confirmRentLendsTheGoodsAndPushesTheOrder() throws Exception {
        // The first text arrives when the socket opens and is drained here, so the later poll sees
        // the pushed order id "1".
        BlockingQueue<String> texts = listenForOrders("ali-u1");
        assertNotNull(texts.poll(10, TimeUnit.SECONDS));
        assertTrue(get("/scenic_order/goods_rent/confirm?orderId=1&tagLists=车筐&remark=押学生证").getBooleanValue("success"));
        Map<String, Object> order = order(1);
        assertEquals(2, ((Number) order.get("status")).intValue());
        assertNotNull(order.get("loan_time"));
        assertEquals("车筐", order.get("tag_lists"));
        assertEquals("押学生证", order.get("remark"));
        assertEquals(1L, ((Number) order.get("store_user_id")).longValue());
        // Both goods rows of order 1 move to rent_status 2 when it is lent.
        assertEquals(List.of(2, 2), goodsRentStatus(1));
        assertEquals("1", texts.poll(10, TimeUnit.SECONDS));

        // A second confirm is refused because order 1 is no longer at status 1.
        assertEquals("订单不是待出租状态", get("/scenic_order/goods_rent/confirm?orderId=1").getString("err_msg"));
    }

    @Test
    void rentAmountNeedsTheStoresConfirmPassword() throws Exception {
        // A wrong confirm password is refused and leaves rent_amount null; the right one stores 8
        // with two decimals, and order 6 is answered as not existing.
        assertEquals("确认密码错误", get("/scenic_order/rent_amount/update?orderId=2&confirmPassword=000000&rentAmount=8")
                .getString("err_msg"));
        assertEquals(null, order(2).get("rent_amount"));
        assertTrue(get("/scenic_order/rent_amount/update?orderId=2&confirmPassword=123456&rentAmount=8").getBooleanValue("success"));
        assertEquals(new BigDecimal("8.00"), order(2).get("rent_amount"));
        assertEquals("景区订单不存在", get("/scenic_order/rent_amount/update?orderId=6&confirmPassword=654321&rentAmount=8")
                .getString("err_msg"));
        assertEquals(null, order(6).get("rent_amount"));
    }

    @Test
    void returnChargesStartedHoursPlusDamageAndRefundsTheRest() throws Exception {
        assertTrue(get("/scenic_order/goods_return/confirm?orderId=2&damageAmount=5&tagLists=划痕&remark=车铃坏")
                .getBooleanValue("success"));
        assertSettled(2, "45.00", "NORMAL");
        Map<String, Object> order = order(2);
        assertEquals(new BigDecimal("5.00"), order.get("damage_amount"));
        assertEquals("划痕", order.get("return_tag_lists"));
        assertEquals("车铃坏", order.get("remark"));
    }

    @Test
    void returnChargesThePeriodOfTheLoanTimeOrTheConfirmedAmount() throws Exception {
        // An empty damageAmount is stored as 0.00 rather than rejected, while order 3 is returned
        // with no damageAmount parameter at all.
        assertTrue(get("/scenic_order/goods_return/confirm?orderId=7&damageAmount=").getBooleanValue("success"));
        assertSettled(7, "40.00", "NORMAL");
        assertEquals(new BigDecimal("0.00"), order(7).get("damage_amount"));
        assertTrue(get("/scenic_order/goods_return/confirm?orderId=3").getBooleanValue("success"));
        assertSettled(3, "30.00", "NORMAL");
    }

    @Test
    void mailedBackGoodsAreReceivedAndSettledWithAtLeastOneHour() throws Exception {
        // The receipt settles order 4 at 12.00 with return_type MAIL instead of NORMAL.
        assertTrue(get("/scenic_order/goods_receipt/confirm?orderId=4&damageAmount=2").getBooleanValue("success"));
        assertSettled(4, "12.00", "MAIL");
    }

    @Test
    void returnOfAnOrderNotRentingIsRefused() throws Exception {
        assertEquals("订单不是出租中状态", get("/scenic_order/goods_return/confirm?orderId=1").getString("err_msg"));
        assertEquals(1, ((Number) order(1).get("status")).intValue());
    }

    @Test
    void cancelOnlyOrdersToRent() throws Exception {
        assertTrue(get("/scenic_order/cancel?orderId=1").getBooleanValue("success"));
        assertEquals(5, ((Number) order(1).get("status")).intValue());
        assertEquals("MERCHANT", order(1).get("cancel_type"));

        // Order 2 is at status 2, so cancel fails and its status stays; order 6 is refused for
        // both cancel and annul and keeps status 1.
        assertFalse(get("/scenic_order/cancel?orderId=2").getBooleanValue("success"));
        assertEquals(2, ((Number) order(2).get("status")).intValue());
        for (String action : new String[] {"cancel", "annul"}) {
            assertEquals("景区订单不存在", get("/scenic_order/" + action + "?orderId=6").getString("err_msg"));
        }
        assertEquals(1, ((Number) order(6).get("status")).intValue());
    }

    @Test
    void annulRefundsTheDepositOrLeavesTheOrderWhenRefused() throws Exception {
        assertTrue(get("/scenic_order/annul?orderId=2").getBooleanValue("success"));
        assertEquals(6, ((Number) order(2).get("status")).intValue());

        // The refused refund comes back as err_code 303, and order 5 keeps status 2, so nothing of
        // the annulment is kept when the gateway refuses.
        JSONObject refused = get("/scenic_order/annul?orderId=5");
        assertEquals("303", refused.getString("err_code"));
        assertEquals("支付宝请求失败", refused.getString("err_msg"));
        assertEquals(2, ((Number) order(5).get("status")).intValue());
    }
}
