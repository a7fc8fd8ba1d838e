/*
 * Launches Spring Boot. It loads application.properties from the classpath and copies each entry
 * into the system properties unless one is already set. It then lets the before callback veto the
 * launch. Otherwise it starts with the chosen profile, and once run returns it calls the optional
 * after hook.
 */
package com.cloudrelation.customer.product.start;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.boot.SpringApplication;

/**
 * 读取 application.properties 作为默认配置（-D 系统属性优先），回调 before 后以指定环境启动 Spring Boot
 */
public class Start {

    private final StartOption option;

    public Start(StartOption option) {
        this.option = option;
    }

    public void run(StartBefore before, Runnable after) throws IOException {
        Map<String, String> defaults = new HashMap<>();
        Properties properties = new Properties();
        // A missing file is allowed and yields no defaults.
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("application.properties")) {
            if (in != null) {
                properties.load(in);
            }
        }
        for (String name : properties.stringPropertyNames()) {
            defaults.put(name, properties.getProperty(name));
            // A -D value wins over the file, though defaults still records the file's value.
            if (System.getProperty(name) == null) {
                System.setProperty(name, properties.getProperty(name));
            }
        }
        String profile = option.getProfile().name();
        // The callback receives the file's values, not the effective ones; returning false skips
        // the launch and the after hook.
        if (!before.before(profile, defaults)) {
            return;
        }
        // The port is copied from the tomcatPort system property. System.setProperty throws
        // NullPointerException if that property is unset.
        System.setProperty("server.port", System.getProperty("tomcatPort"));
        SpringApplication application = new SpringApplication();
        application.setAdditionalProfiles(profile);
        application.run();
        if (after != null) {
            after.run();
        }
    }
}
