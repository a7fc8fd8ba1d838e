/*
 * Carries fixed code 302 and a fixed message; no cause or detail is kept.
 */
package com.brivitra.domain.applets.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 景区订单不存在
 */
public class ScenicAppletsOrderNotExistException extends BaseException {
    public ScenicAppletsOrderNotExistException() {
        super("302", "景区订单不存在");
    }
}
