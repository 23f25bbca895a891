/*
 * Serializable Lombok value object for one geocode result, holding the address components,
 * formatted address, geometry, place id and type strings; Lombok generates the accessors, equals
 * and hashCode.
 */
package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @title: GeocodeItem
 * @description: API参数定义(geocode)
 */
@Data
public class GeocodeItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 地址
     */
    private List<AddressComponentItem> addressComponents;
    /**
     * 格式化的地址
     */
    private String formattedAddress;
    /**
     * 经纬度信息
     */
    private Geometry geometry;
    /**
     * 地址ID
     */
    private String placeId;
    /**
     * 类型集合
     */
    private List<String> types;

}
