/*
 * Unchecked business error carrying a code and a message. The message is also passed to
 * RuntimeException, so getMessage and getErrMessage return the same text.
 */
package com.brivitra.commons.exception;

/**
 * 业务异常，带错误码与错误信息
 */
public class BaseException extends RuntimeException {

    private final String errCode;
    private final String errMessage;

    public BaseException(String errCode, String errMessage) {
        super(errMessage);
        this.errCode = errCode;
        this.errMessage = errMessage;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
