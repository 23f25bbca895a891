/*
 * MyBatis-Plus mapper for FavoriteLog rows, using only inherited BaseMapper CRUD.
 */
package com.talvitix.backend.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.talvitix.backend.model.FavoriteLog;

public interface FavoriteLogMapper extends BaseMapper<FavoriteLog> {
}
