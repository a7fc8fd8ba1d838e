/*
 * Runtime method annotation naming the component code that PermissionsInterceptor requires before
 * a request may reach the annotated handler.
 */
package com.brivitra.client.applets.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限拦截
 * 
 *
 */
@Target(ElementType.METHOD) 
@Retention(RetentionPolicy.RUNTIME) 
public @interface Permissions {
    String value(); 
}
