/*
 * Binds the aliyun.oss.* properties (endpoint, key pair, bucket and outer domain) into a Spring
 * bean. Relaxed binding lets a key such as access-key-id fill accessKeyId.
 */
package com.brivitra.partner.platform.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * 阿里云 OSS 配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "aliyun.oss")
public class AliyunConfig {

    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    private String outerDomain;
}
