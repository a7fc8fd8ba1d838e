/*
 * Checks behaviour shared across endpoints through plain HTTP calls. It covers the server
 * answering on its port, the token and permission checks with their fixed error bodies, and the
 * error codes of bad parameters. It also covers the access log lines and the order id pushed to a
 * customer's WebSocket.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The start, and what every request passes through: token and permission checks, error bodies, the access log,
 * and the order refresh push.
 */
class ServiceGuardsTest extends ApiTestSupport {

    @Test
    void startAnswersHttpOnThePortOfApplicationProperties() throws Exception {
        // The refresh endpoint is called with a null token and still answers 200.
        assertEquals(200, send("http://" + base + "/scenic_order/dynamic-task-refresh-order", null).statusCode());
    }

    @Test
    void tokenCheckRefusesMissingAndUnknownTokens() throws Exception {
        for (String token : new String[] {null, "unknown-token"}) {
            // The body is compared as an exact string after trim, so the key order and spacing of
            // the not-logged-in answer are fixed; a null and an unknown token both give code
            // 000006.
            assertEquals("{\"success\":false,\"err_code\":\"000006\",\"err_msg\":\"未登录\"}",
                    new String(send("http://" + base + "/scenic_store/list", token).body(), StandardCharsets.UTF_8).trim());
        }
    }

    @Test
    void permissionCheckNeedsTheEndpointsCode() throws Exception {
        // The user signs in with only this one permission code, which allows the store list but
        // not the goods list (000002).
        signIn("store-list-only", 1001, "910014");
        JSONObject refused = get("/scenic_store/goods/list", "store-list-only");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("000002", refused.getString("err_code"));
        assertEquals("无权限使用该功能", refused.getString("err_msg"));
        assertTrue(get("/scenic_store/list", "store-list-only").getBooleanValue("success"));
    }

    @Test
    void errorBodiesOfBadParameters() throws Exception {
        // An unparseable startTime gives code 300; a blank confirmPassword gives -1 with its own
        // message.
        JSONObject badTime = get("/scenic_order/list?startTime=yesterday");
        assertFalse(badTime.getBooleanValue("success"));
        assertEquals("300", badTime.getString("err_code"));
        JSONObject blank = get("/scenic_store/store_config?confirmPassword=&contactPhone=13900000000");
        assertEquals("-1", blank.getString("err_code"));
        assertEquals("确认密码不能为空", blank.getString("err_msg"));
    }

    @Test
    void everyControllerCallIsWrittenToTheAccessLog() throws Exception {
        Logger access = (Logger) LoggerFactory.getLogger("access");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        // The appender is attached only around the one call and detached before the checks, so
        // exactly two lines, request then response, are expected, and the token must appear in
        // neither.
        access.addAppender(appender);
        get("/scenic_store/list");
        access.detachAppender(appender);
        List<String> lines = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("request------>") && lines.get(0).contains("\"requestURI\":\"/scenic_store/list\""));
        assertTrue(lines.get(1).startsWith("response------>") && lines.get(1).contains("东门租赁点"));
        assertFalse(String.join("", lines).contains(TOKEN));
    }

    @Test
    void orderRefreshIsPushedToTheCustomersWebSocket() throws Exception {
        // The first text is the greeting sent on connect; the refresh of order 2 then pushes "2".
        BlockingQueue<String> texts = listenForOrders("ali-u2");
        assertEquals("成功建立socket连接,并接受消息", texts.poll(10, TimeUnit.SECONDS));
        assertTrue(get("/scenic_order/dynamic-task-refresh-order?orderId=2", null).getBooleanValue("success"));
        assertEquals("2", texts.poll(10, TimeUnit.SECONDS));

        JSONObject noCustomer = get("/scenic_order/dynamic-task-refresh-order?orderId=4", null);
        assertFalse(noCustomer.getBooleanValue("success"));
        // This failure uses errCode and errMsg instead of err_code and err_msg, and the message
        // ends with the order id.
        assertEquals("-1", noCustomer.getString("errCode"));
        assertTrue(noCustomer.getString("errMsg").endsWith("订单号为:4"));
        assertNull(noCustomer.get("err_code"));
    }
}
