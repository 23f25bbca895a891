/*
 * Binds the "upload.*" properties, namely the storage directory, the access URL and the allowed
 * extension names, into a Spring-managed bean.
 */
package com.talvitix.backend.config;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * app内.properties配置获取项目存放路径
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "upload")
public class UploadConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dir;
    private String accessUrl;
    private String allowExtNames;
}
