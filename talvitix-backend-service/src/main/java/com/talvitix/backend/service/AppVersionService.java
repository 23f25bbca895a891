/*
 * Service contract for app version records, adding a single-record lookup by platform code.
 */
package com.talvitix.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.talvitix.backend.model.AppVersion;

/**
 * <p>
 * 应用版本 服务类
 * </p>
 */
public interface AppVersionService extends IService<AppVersion> {

    AppVersion getAppVersion(int platform);
}
