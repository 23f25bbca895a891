package com.talvitix.backend.client.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 经纬度
 */
@Data
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;
    private Double lat;
    private Double lng;

}
