/*
 * Has a single constant, HTTP.
 */
package com.cloudrelation.customer.product.start;

/**
 * 启动协议
 */
public enum StartProtocol {
    HTTP
}
