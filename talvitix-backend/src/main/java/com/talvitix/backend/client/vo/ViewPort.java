/*
 * Serializable Lombok value object for a bounding box, given by its northeast and southwest corner
 * locations.
 */
package com.talvitix.backend.client.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 经纬度范围 东北和西南
 */
@Data
public class ViewPort implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 东北
     */
    private Location northeast;
    /**
     * 西南
     */
    private Location southwest;

}
