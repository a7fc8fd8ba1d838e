/*
 * Has a single constant, so MERCHANT is the only name this type can produce.
 */
package com.brivitra.domain.applets.model;

/**
 * 订单取消方
 */
public enum CancelType {
    MERCHANT
}
