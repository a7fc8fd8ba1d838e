/*
 * Checks the store endpoints for the signed-in merchant user against seed rows, reading
 * scenic_store_goods and scenic_store_config directly to see what each call wrote. It covers the
 * store list, store config and QR code. It also covers obtainable and obtained goods, shelf status
 * changes and the paged goods list.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The store jobs of /scenic_store on the rows of data.sql: merchant user 1001 works at store 1 of merchant 1.
 */
class StoreJobsTest extends ApiTestSupport {

    /**
     * Gives the status of a store 1 goods row, or null when no row exists; findFirst avoids the
     * exception queryForObject throws on no rows, so deleted or never-added goods can be asserted
     * as null.
     */
    private Integer storeGoodsStatus(long goodsId) {
        return jdbc.queryForList("SELECT status FROM scenic_store_goods WHERE store_id = 1 AND goods_id = ?", Integer.class, goodsId)
                .stream().findFirst().orElse(null);
    }

    @Test
    void storeListOfTheCallersMerchant() throws Exception {
        JSONArray stores = get("/scenic_store/list").getJSONObject("data").getJSONArray("storeList");
        assertEquals(2, stores.size());
        assertEquals("东门租赁点", stores.getJSONObject(0).getString("storeName"));
        assertEquals("景区西门", stores.getJSONObject(1).getString("address"));

        // A user with no store gets the not-found message instead of an empty list.
        signIn("no-store", 3001);
        JSONObject noStore = get("/scenic_store/list", "no-store");
        assertFalse(noStore.getBooleanValue("success"));
        assertEquals("商户门店不存在", noStore.getString("err_msg"));
    }

    @Test
    void storeConfigIsInsertedThenUpdatedAndReadWithoutPassword() throws Exception {
        // Emptying the table makes the first call insert and the second update; queryForObject
        // then demands exactly one row for store 1, holding the second values.
        jdbc.update("DELETE FROM scenic_store_config");
        assertTrue(get("/scenic_store/store_config?confirmPassword=111&contactPhone=13900000001").getBooleanValue("success"));
        assertTrue(get("/scenic_store/store_config?confirmPassword=222&contactPhone=13900000002").getBooleanValue("success"));
        assertEquals(Arrays.asList("222", "13900000002"), jdbc.queryForObject(
                "SELECT confirm_password, contact_phone FROM scenic_store_config WHERE store_id = 1",
                (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2))));

        JSONObject info = get("/scenic_store/store_config/info").getJSONObject("data");
        assertEquals(1L, info.getLongValue("storeId"));
        assertEquals("13900000002", info.getString("contactPhone"));
        // The info answer must not contain the password 222.
        assertFalse(info.toJSONString().contains("222"));
    }

    @Test
    void storeQrCodeIsRenderedUploadedOnceAndServed() throws Exception {
        String url = get("/scenic_store/store/qrcode").getJSONObject("data").getString("qrCodeUrl");
        String key = jdbc.queryForObject("SELECT qrcode_url FROM scenic_store_config WHERE store_id = 1", String.class);
        // The URL must end with the key stored in qrcode_url, and the body must start with the PNG
        // signature byte 0x89 then PNG; copyOf pads a shorter body with zeros, so it fails the
        // comparison instead of throwing.
        assertTrue(url.startsWith("http://localhost:") && url.endsWith("/" + key), url);
        byte[] png = send(url, null).body();
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        // A second request returns the same URL, so the same stored key is reused, and the config
        // info reports it under qrcodeUrl.
        assertEquals(url, get("/scenic_store/store/qrcode").getJSONObject("data").getString("qrCodeUrl"));
        assertEquals(url, get("/scenic_store/store_config/info").getJSONObject("data").getString("qrcodeUrl"));
    }

    @Test
    void obtainableGoodsAreTheMerchantsGoodsNotInTheStore() throws Exception {
        JSONObject data = get("/scenic_store/goods/obtainable/list?page.pageNO=1&page.everyPageCount=5").getJSONObject("data");
        JSONArray goods = data.getJSONArray("storeGoodsList");
        // Only goods 3 is offered, and totalCount agrees with the single row.
        assertEquals(1, goods.size());
        assertEquals(3L, goods.getJSONObject(0).getLongValue("goodsId"));
        assertTrue(goods.getJSONObject(0).getString("goodsPic").endsWith("/pic/ebike.png"));
        assertEquals(1, data.getJSONObject("page").getIntValue("totalCount"));
    }

    @Test
    void obtainAddsGoodsOffShelfOnceAndOnlyTheMerchants() throws Exception {
        assertTrue(get("/scenic_store/goods/obtain?goodsId=3").getBooleanValue("success"));
        assertEquals(0, storeGoodsStatus(3));
        // A second obtain of goods 3 is refused, and goods 4 is refused without creating a row.
        assertEquals("该物品已领取", get("/scenic_store/goods/obtain?goodsId=3").getString("err_msg"));
        assertFalse(get("/scenic_store/goods/obtain?goodsId=4").getBooleanValue("success"));
        assertEquals(null, storeGoodsStatus(4));
    }

    @Test
    void putawaySoldoutAndDeleteActOnTheStoresGoodsOnly() throws Exception {
        assertTrue(get("/scenic_store/goods/putaway?goodsId=2").getBooleanValue("success"));
        assertEquals(1, storeGoodsStatus(2));
        assertTrue(get("/scenic_store/goods/soldout?goodsId=1").getBooleanValue("success"));
        assertEquals(0, storeGoodsStatus(1));
        assertTrue(get("/scenic_store/goods/delete?goodsId=2").getBooleanValue("success"));
        assertEquals(null, storeGoodsStatus(2));

        // For goods 4, which has no store 1 row, all three actions give the store-goods-not-found
        // message, and the one row of store 3 keeps status 1.
        for (String action : new String[] {"putaway", "soldout", "delete"}) {
            assertEquals("门店物品不存在", get("/scenic_store/goods/" + action + "?goodsId=4").getString("err_msg"));
        }
        assertEquals(1, jdbc.queryForObject("SELECT status FROM scenic_store_goods WHERE store_id = 3", Integer.class));
    }

    @Test
    void storeGoodsListIsPagedAndHasADefaultPage() throws Exception {
        // Page 2 with one row per page holds goods 2, still at status 0, out of two rows.
        JSONObject second = get("/scenic_store/goods/list?page.pageNO=2&page.everyPageCount=1").getJSONObject("data");
        assertEquals(2L, second.getJSONArray("storeGoodsList").getJSONObject(0).getLongValue("goodsId"));
        assertEquals(0, second.getJSONArray("storeGoodsList").getJSONObject(0).getIntValue("status"));
        assertEquals(2, second.getJSONObject("page").getIntValue("totalCount"));

        JSONObject all = get("/scenic_store/goods/list").getJSONObject("data");
        assertEquals(2, all.getJSONArray("storeGoodsList").size());
        // Without page parameters the page defaults to 10 rows.
        assertEquals(10, all.getJSONObject("page").getIntValue("everyPageCount"));
    }
}
