/*
 * Carries fixed code 303 and a fixed message; it takes no arguments and keeps no cause.
 */
package com.brivitra.domain.applets.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 支付宝退款请求失败
 */
public class AlipayRequestException extends BaseException {
    public AlipayRequestException() {
        super("303", "支付宝请求失败");
    }
}
