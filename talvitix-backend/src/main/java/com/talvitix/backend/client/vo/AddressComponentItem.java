package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: 地址组成部分(geocode)
 */
@Data
public class AddressComponentItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String longName;
    private List<String> types;

}
