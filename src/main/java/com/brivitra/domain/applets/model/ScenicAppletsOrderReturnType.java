/*
 * Two constants; any text stored by name must match NORMAL or MAIL exactly.
 */
package com.brivitra.domain.applets.model;

/**
 * 还回方式：门店还回、邮寄还回
 */
public enum ScenicAppletsOrderReturnType {
    NORMAL, MAIL
}
