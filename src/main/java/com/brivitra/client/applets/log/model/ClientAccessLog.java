/*
 * Per-request record printed to the access logger twice: the constructor logs the request details,
 * and execEnd logs the timing and the handler result. Both lines come from toString, a hand-built
 * JSON-like string. Params and result are inserted raw, so they appear as JSON values rather than
 * quoted strings.
 */
package com.brivitra.client.applets.log.model;

import com.alibaba.fastjson.JSON;
import com.brivitra.client.applets.util.RandomDigital;
import com.brivitra.client.applets.util.RequestUtils;

import java.text.SimpleDateFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientAccessLog {

    private static final Log logger = LogFactory.getLog("access");

    /**
     * Set when the record is created, so timing runs from creation to execEnd.
     */
    private long startTimeMillis = System.currentTimeMillis();
    private long endTimeMillis;
    private String token;
    private String accessNO;
    private String requestURI;
    private String params;
    private long execTime;
    private String efficiency;
    private Object result;

    public ClientAccessLog(HttpServletRequest request) {
        // Only the presence of the token header is logged, and its value is masked.
        this.token = request.getHeader("token") == null ? null : "***";
        // The start time formatted as yyyyMMddHHmmss, followed by RandomDigital.randomNumber(20).
        this.accessNO = new SimpleDateFormat("yyyyMMddHHmmss").format(startTimeMillis) + RandomDigital.randomNumber(20);
        this.requestURI = request.getRequestURI();
        Map parameterMap = request.getParameterMap();
        // With no query or form parameters, the raw body is logged instead.
        if (parameterMap.size() < 1) {
            this.params = RequestUtils.forceReadRequestBody(request);
        } else {
            this.params = JSON.toJSONString(parameterMap);
        }
        this.doPrintLog("request");
    }

    private void doPrintLog(String op) {
        logger.info(op + "------>" + toString());
    }

    public void execEnd(Object result) {
        endTimeMillis = System.currentTimeMillis();
        // Milliseconds: for example, start 1000 and end 1250 give 250, which
        // RequestUtils.efficiency turns into the label.
        execTime = endTimeMillis - startTimeMillis;
        efficiency = RequestUtils.efficiency(execTime);
        this.result = result;
        this.doPrintLog("response");
    }

    @Override
    public String toString() {
        return "{" +
                "\"accessNO\":\"" + accessNO + '\"' +
                ", \"requestURI\":\"" + requestURI + '\"' +
                ", \"token\":\"" + token + '\"' +
                ", \"params\":" + params +
                ", \"startTimeMillis\":\"" + startTimeMillis + '\"' +
                ", \"endTimeMillis\":\"" + endTimeMillis + '\"' +
                ", \"execTime\":\"" + execTime + '\"' +
                ", \"efficiency\":\"" + efficiency + '\"' +
                ", \"result\":" + JSON.toJSONString(result) +
                '}';
    }
}
