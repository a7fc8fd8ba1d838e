/*
 * Provides the common JSON envelope: a success flag, an error code and message, and a data
 * payload. The payload can be a single object set with setData, or a map of named entries built up
 * with putData and read back with getData(String). Because of @JsonInclude NON_NULL, fields that
 * are null, such as the error fields on success, are left out of the output.
 */
package com.brivitra.client.applets.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口响应值
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Response {

    private boolean success;
    private String err_code;
    private String err_msg;
    private Object data;

    /**
     * A response built without arguments counts as a failure until setSuccess(true) is called.
     */
    public Response() {
        this.success = false;
    }

    public Response(boolean success) {
        this.success = success;
    }

    public Response(boolean success, String err_code, String err_msg) {
        this.success = success;
        this.err_code = err_code;
        this.err_msg = err_msg;
    }

    public void putData(String dataName, Object dataObj){
        // If setData stored an object that is not a Map, it is thrown away here and replaced by a
        // fresh map holding only the new entry.
        if(data==null || !(data instanceof Map)){
            data = new HashMap<>();
        }
        ((Map) data).put(dataName,dataObj);
    }

    /**
     * Gives null both when the key is absent and when data is null or not a map.
     */
    public Object getData(String dataName){
        if(data==null || !(data instanceof Map)){
            return null;
        }
        return ((Map) data).get(dataName);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public Object getData() {
        return data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
