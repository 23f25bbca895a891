package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: 地点详情(place details)
 */
@Data
public class PlaceDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 地点ID, 取消收藏时使用
     */
    private String placeId;
    private String name;
    private Geometry geometry;
    private List<AddressComponentItem> addressComponents;
    private String postalCode;
    private Boolean isFavorite;
    private String distanceText;
    private Integer distanceValue;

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

    @Data
    public static class AddressComponentItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String longName;
        private List<String> types;
    }
}
