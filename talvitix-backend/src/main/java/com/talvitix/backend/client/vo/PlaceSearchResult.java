package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: API返回结果(nearbysearch)
 */
@Data
public class PlaceSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private String status;
    private List<PlaceSearchItem> results;
    /**
     * 下一页的令牌
     */
    private String nextPageToken;

}
