/*
 * Has a single constant, LOCAL.
 */
package com.cloudrelation.customer.product.start;

/**
 * 启动方式
 */
public enum StartType {
    LOCAL
}
