/*
 * Exposes a version check under "/version"; it validates the platform number and then asks the
 * version service for that platform's version data.
 */
package com.talvitix.backend.controller;

import com.talvitix.backend.service.AppVersionService;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubSystemError;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description : 版本号管理模块
 */
@RestController
@RequestMapping("/version")
public class AppVersionController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(AppVersionController.class);

    @Resource
    private AppVersionService appVersionService;

    /**
     * 检查版本号接口
     *
     * @param platform 平台 (只支持 1 和 2)
     * @return 相关的版本信息
     */
    @GetMapping(value = "/checkVersion")
    public Result<?> checkVersion(int platform, HttpServletRequest request) {
        // 判断是否支持当前的platform
        final int minPlatform = 0;
        final int maxPlatform = 3;
        // The range is exclusive at both ends, so only 1 and 2 pass; for example 0 or 3 fall
        // through to the error branch.
        if (platform > minPlatform && platform < maxPlatform) {
            return Result.ok(appVersionService.getAppVersion(platform));
        } else {
            // Unsupported platforms get a localized illegal-arguments failure that carries the
            // NOT_SUPPORT_PLATFORM sub error, not an exception.
            return check(SubSystemError.NOT_SUPPORT_PLATFORM);
        }
    }
}
