package com.talvitix.backend.client.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: API返回结果(place details)
 */
@Data
public class PlaceDetailResult implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * OK, NOT_FOUND ...
     */
    private String status;
    private PlaceDetails result;

}
