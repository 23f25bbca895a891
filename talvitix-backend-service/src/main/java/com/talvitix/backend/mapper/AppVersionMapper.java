package com.talvitix.backend.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.talvitix.backend.model.AppVersion;

/**
 * <p>
 * 应用版本 Mapper 接口
 * </p>
 */
public interface AppVersionMapper extends BaseMapper<AppVersion> {

}
