/*
 * Helpers for request logging: reading a whole body as text and rating a call's duration.
 */
package com.brivitra.client.applets.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class RequestUtils {

    /**
     * 读取请求体，读不到时为空字符串
     */
    public static String forceReadRequestBody(HttpServletRequest request) {
        try {
            // This consumes the request's input stream, so later reads of the same stream get
            // nothing. Bytes are decoded as UTF-8 whatever charset the request declares.
            return IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 接口耗时评价
     */
    public static String efficiency(long execTime) {
        // Bounds are inclusive: exactly 500 rates 快, 501 rates 一般, and 2001 rates 慢.
        if (execTime <= 500) {
            return "快";
        }
        if (execTime <= 2000) {
            return "一般";
        }
        return "慢";
    }
}
