/*
 * Builds the Response objects that controllers return. Success responses carry either one data
 * value or named data entries. Paged responses also carry the request page with its total filled
 * in. Failure responses carry an error code and message. Most builders create a new Response on
 * each call; one success overload adds to a response it is given.
 */
package com.brivitra.client.applets.common;

import com.brivitra.client.applets.request.Page;
import com.brivitra.client.applets.response.PageResponse;
import com.brivitra.client.applets.response.Response;
import com.brivitra.partner.platform.common.basic.PagingResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Objects;

public class ResponseUtils {

    public static Response success() {
        return success(null);
    }

    public static Response success(Object data) {
        Response response = new Response();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    /**
     * Adds a named entry to the given response, so several entries can be set by passing the same
     * response back in. A null response is replaced by a new one.
     */
    public static Response success(Response response, String dataName, Object data) {
        if (response == null) {
            response = new Response();
        }
        response.setSuccess(true);
        response.putData(dataName, data);
        return response;
    }

    public static Response success(String dataName, Object data) {
        return success(new Response(), dataName, data);
    }

    public static <T> PageResponse successPage(Page page, PagingResult pagingResult, String dataName, List<T> data) {
        PageResponse pageResponse = new PageResponse();
        // Writes the total from pagingResult into the caller's own Page before attaching it. A
        // null page throws NullPointerException here.
        Objects.requireNonNull(page).setTotalCount(pagingResult.getTotal());
        pageResponse.setPage(page);
        pageResponse.setSuccess(true);
        pageResponse.putData(dataName, data);
        return pageResponse;
    }

    public static Response error(String errorCode, String errorMsg) {
        Response response = new Response();
        response.setSuccess(false);
        // The code and message go into Response's err_code and err_msg fields.
        response.setErr_code(errorCode);
        response.setErr_msg(errorMsg);
        return response;
    }

    /**
     * Same as error, but the code and message go into camel-case errCode and errMsg.
     */
    public static Response errorCamel(String errorCode, String errorMsg) {
        // Unlike error, this does not set the success flag, and it fills the subclass's own
        // errCode and errMsg fields.
        CamelResponse response = new CamelResponse();
        response.setErrCode(errorCode);
        response.setErrMsg(errorMsg);
        return response;
    }

    @Data
    @EqualsAndHashCode(callSuper = false)
    public static class CamelResponse extends Response {
        private String errCode;
        private String errMsg;
    }
}
