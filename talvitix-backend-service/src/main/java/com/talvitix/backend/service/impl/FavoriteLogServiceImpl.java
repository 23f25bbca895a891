/*
 * Answers whether a user has favorited a place by counting FavoriteLog rows through a MyBatis-Plus
 * lambda query on the inherited mapper.
 */
package com.talvitix.backend.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.talvitix.backend.mapper.FavoriteLogMapper;
import com.talvitix.backend.model.FavoriteLog;
import com.talvitix.backend.service.FavoriteLogService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public methods run transactionally and roll back on any Exception, including checked ones.
 */
@Slf4j
@Service
@Transactional(rollbackFor = Exception.class)
public class FavoriteLogServiceImpl extends ServiceImpl<FavoriteLogMapper, FavoriteLog> implements FavoriteLogService {

    @Override
    public boolean hasFavorite(String guid, String placeId) {

        int count = this.lambdaQuery()
                .eq(FavoriteLog::getUserId, guid)
                .eq(FavoriteLog::getBusinessType, 1)
                .eq(FavoriteLog::getPlaceId, placeId)
                .eq(FavoriteLog::getStatus, 1)
                .count();
        log.info("用户收藏数：{}", count);
        // Several matching rows still give true, and only a count of zero gives false.
        return count > 0;
    }
}
