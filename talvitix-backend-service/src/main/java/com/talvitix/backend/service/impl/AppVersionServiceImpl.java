/*
 * Finds the newest app version for a platform through a MyBatis-Plus lambda query, and Spring runs
 * each call in a transaction that rolls back on any exception.
 */
package com.talvitix.backend.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.talvitix.backend.mapper.AppVersionMapper;
import com.talvitix.backend.model.AppVersion;
import com.talvitix.backend.service.AppVersionService;

import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 应用版本 服务实现类
 * </p>
 */
@Service
@Transactional(rollbackFor = Exception.class, timeout = 5000)
public class AppVersionServiceImpl extends ServiceImpl<AppVersionMapper, AppVersion> implements AppVersionService {

    @Override
    public AppVersion getAppVersion(int platform) {
        // Orders rows newest-first by created date and appends a raw LIMIT 1, so only the latest
        // row is fetched.
        Optional<AppVersion> optional = this.lambdaQuery()
                .eq(AppVersion::getPlatform, platform)
                .orderByDesc(AppVersion::getCreatedDate)
                .last(" limit 1")
                .oneOpt();

        // Callers get null, not an empty Optional, when no row matches.
        return optional.orElse(null);
    }
}
