package com.talvitix.backend.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 收藏记录
 * </p>
 */
@Data
public class FavoriteLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_UUID)
    private String guid;
    private String userId;
    /**
     * 1 地点
     */
    private Integer businessType;
    private String placeId;
    private String placeName;
    private Double lat;
    private Double lng;
    private String postalCode;
    /**
     * 1 已收藏, 0 已取消
     */
    private Integer status;
    private Date favoriteDate;
    private Date modifyDate;
    /**
     * 距离(米)
     */
    private Integer distance;
}
