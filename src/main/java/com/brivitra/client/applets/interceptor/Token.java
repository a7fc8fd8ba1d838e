/*
 * Runtime method annotation marking handlers that TokenInterceptor admits only with a valid,
 * logged-in token header.
 */
package com.brivitra.client.applets.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 验证TOKEN
 * 
 *
 */
@Target(ElementType.METHOD) 
@Retention(RetentionPolicy.RUNTIME) 
public @interface Token {
	String value() default "";
}
