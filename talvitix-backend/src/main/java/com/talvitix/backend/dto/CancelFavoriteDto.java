package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 取消收藏地点
 */
@Data
public class CancelFavoriteDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String placeId;
}
