package com.talvitix.backend.client.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 搜索结果中的地点(nearbysearch)
 */
@Data
public class PlaceSearchItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String placeId;
    private String name;
    private Geometry geometry;
    /**
     * 距离文字, 如 1.2 km
     */
    private String distanceText;
    /**
     * 距离(米)
     */
    private Integer distanceValue;
    private String postalCode;
    private Boolean isFavorite;

    @Data
    public static class Geometry implements Serializable {
        private static final long serialVersionUID = 1L;
        private Location location;
    }

    @Data
    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;
        private Double lat;
        private Double lng;
    }
}
