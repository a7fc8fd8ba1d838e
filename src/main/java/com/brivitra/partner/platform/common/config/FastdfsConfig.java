/*
 * Binds the upload.* properties into a bean: the name of the upload system plus the FastDFS
 * tracker and access paths. Relaxed names such as fastdfs-tracker-path also bind.
 */
package com.brivitra.partner.platform.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * 文件上传配置：uploadSystem 为 fastdfs 时上传到 FastDFS，否则上传到阿里云 OSS
 */
@Data
@Component
@ConfigurationProperties(prefix = "upload")
public class FastdfsConfig {

    private String uploadSystem;
    private String fastdfsTrackerPath;
    private String fastdfsAccessPath;
}
