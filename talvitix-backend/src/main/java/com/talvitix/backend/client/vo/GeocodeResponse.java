package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: API返回结果(geocode)
 */
@Data
public class GeocodeResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * OK, ZERO_RESULTS ...
     */
    private String status;
    private List<GeocodeItem> results;

}
