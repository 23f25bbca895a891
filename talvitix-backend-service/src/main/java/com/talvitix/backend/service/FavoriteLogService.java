package com.talvitix.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.talvitix.backend.model.FavoriteLog;

/**
 * Adds a favorite check to the generic IService operations.
 */
public interface FavoriteLogService  extends IService<FavoriteLog> {

    /**
      * 判断用户是否收藏过该地点
      * @param guid    用户编号
      * @param placeId 地点编号
      * @return boolean
      */
    boolean hasFavorite(String guid, String placeId);
}
