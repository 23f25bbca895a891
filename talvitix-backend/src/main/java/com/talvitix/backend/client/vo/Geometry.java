package com.talvitix.backend.client.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 位置信息(geocode)
 */
@Data
public class Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    private Location location;
    private ViewPort viewport;

}
