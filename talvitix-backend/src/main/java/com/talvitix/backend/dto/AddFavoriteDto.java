/*
 * Carries the id of a place to add to favorites; bean validation rejects a null id.
 */
package com.talvitix.backend.dto;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @className AddFavoriteDto
 * @description 添加收藏地点
 */
@Data
public class AddFavoriteDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "地点id不能为空")
    private String placeId;
}
