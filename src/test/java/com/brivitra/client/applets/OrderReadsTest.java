/*
 * Checks the read endpoints of scenic orders against fixed seed rows: the filtered and paged list,
 * detail, goods info, scan lookup, goods tags, goods statistics, print evidence, merchant flags
 * and mail receipt. It also runs a threaded round trip through the controller's date parsing and
 * formatting. Several cases also ask for order 6 or SO006, which comes back as null data or the
 * not-found message.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.client.applets.controller.ScenicOrderController;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * The order reads of /scenic_order on the orders of data.sql.
 */
class OrderReadsTest extends ApiTestSupport {

    @Test
    void orderListIsFilteredNewestFirstAndPaged() throws Exception {
        // The time bounds carry a %20-encoded space; with status 2 and two rows per page, three
        // orders match and the first page holds SO004 then SO003.
        JSONObject data = get("/scenic_order/list?startTime=2026-12-01%2000:00:00&endTime=2026-12-04%2012:00:00&status=2"
                + "&page.pageNO=1&page.everyPageCount=2").getJSONObject("data");
        JSONArray orders = data.getJSONArray("orderList");
        assertEquals(3, data.getJSONObject("page").getIntValue("totalCount"));
        assertEquals("SO004", orders.getJSONObject(0).getString("orderNum"));
        assertEquals("SO003", orders.getJSONObject(1).getString("orderNum"));

        JSONObject first = get("/scenic_order/list?startTime=2026-12-01%2000:00:00&endTime=2026-12-01%2023:59:59")
                .getJSONObject("data").getJSONArray("orderList").getJSONObject(0);
        assertEquals("双人自行车", first.getString("firstGoodsName"));
        // Goods pictures come back as absolute HTTP URLs rather than stored keys.
        assertTrue(first.getString("firstGoodsPic").startsWith("http://localhost:"));
        assertEquals(2, first.getIntValue("goodsCount"));
        assertEquals("东门租赁点", first.getString("storeName"));
    }

    @Test
    void orderDetailHasStoreAndGoodsButNoTradeNumber() throws Exception {
        JSONObject detail = get("/scenic_order/detail?orderId=1").getJSONObject("data");
        assertEquals("SO001", detail.getString("orderNum"));
        assertEquals("东门租赁点", detail.getString("storeName"));
        assertEquals(2, detail.getJSONArray("orderGoodsList").size());
        assertTrue(detail.getJSONArray("orderGoodsList").getJSONObject(1).getString("goodsPic").endsWith("/pic/umbrella.png"));
        // The serialized detail must not contain T001 anywhere, and order 6 gives null data.
        assertFalse(detail.toJSONString().contains("T001"));
        assertNull(get("/scenic_order/detail?orderId=6").get("data"));
    }

    @Test
    void goodsInfoHasRuleLimitAndPeriods() throws Exception {
        JSONObject bike = get("/scenic_order/goods/info?orderId=1&goodsId=1").getJSONObject("data");
        assertEquals("18:30", bike.getString("limitTimePoint"));
        assertEquals("两人骑行", bike.getString("goodsDesc"));
        JSONObject umbrella = get("/scenic_order/goods/info?orderId=1&goodsId=2").getJSONObject("data");
        // The umbrella's second period runs from 12:00 to 23:59 at a rent of 20; goods info for
        // order 6 gives the not-found message, unlike detail.
        assertEquals(2, umbrella.getIntValue("computeRule"));
        JSONObject period = umbrella.getJSONArray("periodList").getJSONObject(1);
        assertEquals("12:00", period.getString("startTime"));
        assertEquals("23:59", period.getString("endTime"));
        assertEquals(20, period.getIntValue("rentAmount"));
        assertEquals("景区订单不存在", get("/scenic_order/goods/info?orderId=6&goodsId=4").getString("err_msg"));
    }

    @Test
    void scanDetailOnlyFindsTheCallersMerchantsOrders() throws Exception {
        JSONObject detail = get("/scenic_order/scan/detail?orderNum=SO001").getJSONObject("data");
        assertEquals(1L, detail.getLongValue("orderId"));
        assertEquals(2, detail.getJSONArray("orderGoodsList").size());
        // SO006 still answers success, only with null data.
        JSONObject other = get("/scenic_order/scan/detail?orderNum=SO006");
        assertTrue(other.getBooleanValue("success"));
        assertNull(other.get("data"));
    }

    @Test
    void goodsTagsRecordedAtLending() throws Exception {
        assertEquals("[\"车筐\",\"车铃\"]", get("/scenic_order/goods_tag/list?orderNum=SO002")
                .getJSONObject("data").getJSONArray("tagLists").toJSONString());
        // A second user signed in with its own token sees an empty tag list for the same order,
        // not an error.
        signIn("lakeside-token", 2001);
        assertTrue(get("/scenic_order/goods_tag/list?orderNum=SO002", "lakeside-token").getJSONObject("data")
                .getJSONArray("tagLists").isEmpty());
    }

    @Test
    void goodsStatisticsCountWhatWasLentInTheRange() throws Exception {
        JSONArray wide = get("/scenic_order/store/goods_statistics?beginDate=2000-01-01%2000:00:00&endDate=2100-01-01%2000:00:00")
                .getJSONObject("data").getJSONArray("storeGoodsList");
        // Over a range wide enough to hold every loan, the first two store goods rows count 5 and
        // 2 loans.
        assertEquals(5, wide.getJSONObject(0).getIntValue("rentCount"));
        assertEquals(2, wide.getJSONObject(1).getIntValue("rentCount"));
        JSONObject none = get("/scenic_order/store/goods_statistics?beginDate=2000-01-01%2000:00:00&endDate=2000-01-02%2000:00:00"
                + "&page.everyPageCount=1").getJSONObject("data");
        // An empty range still lists the goods with rentCount 0, and with one row per page
        // totalCount still shows two rows, so goods without loans are not dropped.
        assertEquals(0, none.getJSONArray("storeGoodsList").getJSONObject(0).getIntValue("rentCount"));
        assertEquals(2, none.getJSONObject("page").getIntValue("totalCount"));
    }

    @Test
    void printerEvidenceOfAnOrder() throws Exception {
        JSONObject evidence = get("/scenic_order/printer-order-evidence?orderNum=SO002").getJSONObject("data");
        assertEquals("山水租赁", evidence.getString("merchantName"));
        assertEquals("东门租赁点", evidence.getString("storeName"));
        assertEquals("张三", evidence.getString("cashierName"));
        // loanDate must equal loan_time formatted as yyyy-MM-dd HH:mm:ss, so a pattern change on
        // either side breaks this line.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order(2).get("loan_time")), evidence.getString("loanDate"));
        assertEquals(2, evidence.getIntValue("countNumber"));
        assertEquals("押身份证", evidence.getString("remark"));
        assertEquals(200, evidence.getJSONArray("goodsList").getJSONObject(0).getIntValue("guaranteeAmount"));

        // An empty order number, an unknown one and SO006 all give the same not-found message.
        for (String orderNum : new String[] {"", "NONE", "SO006"}) {
            assertEquals("景区订单不存在", get("/scenic_order/printer-order-evidence?orderNum=" + orderNum).getString("err_msg"));
        }
    }

    @Test
    void merchantConfigFlags() throws Exception {
        for (String path : new String[] {"/scenic_order/printer-order-status", "/scenic_order/common_use/config"}) {
            // JSONObject equality compares the maps, so key order does not matter but an extra or
            // missing flag does; both endpoints must give the same four flags.
            assertEquals(JSON.parseObject("{\"buyInsteadReturn\":1,\"cancelOrder\":1,\"confirmRentAmount\":1,\"emailReturn\":0}"),
                    get(path).getJSONObject("data"));
        }
    }

    @Test
    void receiptDetailOfAMailedBackOrder() throws Exception {
        JSONObject receipt = get("/scenic_order/receipt/detail?orderId=4").getJSONObject("data");
        assertEquals("顺丰", receipt.getString("expressCompany"));
        assertEquals("SF123", receipt.getString("expressNo"));
        assertTrue(receipt.getString("mailTime").startsWith("2026-12-05"));
        assertNull(get("/scenic_order/receipt/detail?orderId=6").get("data"));
    }

    @Test
    void datesOfConcurrentRequestsAreParsedAndFormattedRight() throws Exception {
        // Eight threads run 4000 parse-then-format round trips at once, so any state shared
        // between calls shows up as a result that differs from its input.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        Map<String, Future<String>> results = new LinkedHashMap<>();
        for (int i = 0; i < 4000; i++) {
            // The fields cycle with periods 12, 28, 24, 60 and 59, whose least common multiple
            // 49560 exceeds 4000, so every key is distinct and none is overwritten; days stop at
            // 28, valid in every month. For i = 61 the time part is 13:01:02.
            String time = String.format("2026-%02d-%02d %02d:%02d:%02d", i % 12 + 1, i % 28 + 1, i % 24, i % 60, i % 59);
            results.put(time, pool.submit(() -> ScenicOrderController.formatDateTime(ScenicOrderController.parseDateTime(time))));
        }
        for (Map.Entry<String, Future<String>> result : results.entrySet()) {
            // Future.get rethrows a failure inside the task wrapped in ExecutionException, so a
            // parse error fails the test too.
            assertEquals(result.getKey(), result.getValue().get());
        }
        pool.shutdown();
    }
}
