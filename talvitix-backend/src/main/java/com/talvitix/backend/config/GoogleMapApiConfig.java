package com.talvitix.backend.config;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Google Maps web services 配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "google.map")
public class GoogleMapApiConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bound from google.map.app-key.
     */
    private String appKey;

    /**
     * Bound from google.map.base-url, e.g. https://maps.googleapis.com.
     */
    private String baseUrl;
}
