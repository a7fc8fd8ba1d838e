/*
 * Carries fixed code 301 and a fixed message; no cause or detail is kept.
 */
package com.brivitra.domain.applets.exception;

import com.brivitra.commons.exception.BaseException;

/**
 * 商户用户没有关联的门店
 */
public class MerchantStoreNotExistsException extends BaseException {
    public MerchantStoreNotExistsException() {
        super("301", "商户门店不存在");
    }
}
