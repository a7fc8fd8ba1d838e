/*
 * Points Spring Boot's static resource location at classpath:/frontend/ when that directory is on
 * the classpath.
 */
package com.cloudrelation.customer.product.start;

import java.io.IOException;

/**
 * 把产品依赖的前端放到内嵌服务器提供静态资源的位置；classpath 中没有 frontend 目录时什么也不做
 */
public class DependentFrontendImpl {

    public void process() throws IOException {
        if (getClass().getClassLoader().getResource("frontend") == null) {
            return;
        }
        // As a system property, this only affects a Spring application started after this call.
        System.setProperty("spring.web.resources.static-locations", "classpath:/frontend/");
    }
}
