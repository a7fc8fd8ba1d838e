/*
 * Business exception with error code 300, carrying either a default message about nonconforming
 * input parameters or the caller's message.
 */
package com.brivitra.client.applets.exception;

import com.brivitra.commons.exception.BaseException;

public class ParameterException extends BaseException {
    public ParameterException() {
        super("300", "输入参数不符合规范");
    }

    public ParameterException(String errMessage) {
        super("300", errMessage);
    }

}
