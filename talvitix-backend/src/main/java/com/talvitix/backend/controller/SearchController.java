/*
 * Serves place search on top of a Google Maps client, plus a per-user keyword history kept in a
 * Redis list. A first-page search records its keyword at the list head. It then either geocodes a
 * postal code and searches near the first match, or searches near the given coordinates; follow-up
 * pages pass the token through. The history endpoints read the newest ten entries or delete the
 * whole list, and the remaining endpoints proxy place details and distances or validate a postal
 * code locally.
 */
package com.talvitix.backend.controller;

import cn.hutool.core.util.ReUtil;

import com.talvitix.backend.client.GoogleMapServiceClient;
import com.talvitix.backend.client.vo.DistanceMatrixResult;
import com.talvitix.backend.client.vo.GeocodeItem;
import com.talvitix.backend.client.vo.GeocodeResponse;
import com.talvitix.backend.client.vo.Location;
import com.talvitix.backend.client.vo.PlaceDetailResult;
import com.talvitix.backend.client.vo.PlaceSearchResult;
import com.talvitix.backend.model.User;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubSystemError;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 搜索相关接口
 */
@RestController
@RequestMapping("/search")
public class SearchController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(SearchController.class);

    @Resource
    private GoogleMapServiceClient googleMapServiceClient;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 搜索
     */
    @GetMapping("/search")
    public Result<?> search(
            @RequestParam(required = false) Double lat,
            @RequestParam(required = false) Double lng,
            @RequestParam(required = false) String postalCode,
            @RequestParam(required = false, defaultValue = "5000") Integer radius,
            @RequestParam(required = false) String typeId,
            @RequestParam(required = false) String keyword,
            @RequestParam(name = "nextPageToken", required = false) String nextPageToken,
            HttpServletRequest request) {
        // Blank keyword and typeId are normalized to empty strings, so the history check and the
        // client calls never see null for them.
        if (StringUtils.isBlank(keyword)) {
            keyword = "";
        }
        if (StringUtils.isBlank(typeId)) {
            typeId = "";
        }
        User user = getCurrentUser(request);
        if (null == user) {
            throw new IllegalArgumentException(AppConstants.INVALID_TOKEN_MESSAGE_KEY);
        }
        // A request needs a page token, a postal code, or both coordinates; e.g. lat alone with no
        // postal code or token fails. The exception text is a message key localized by the global
        // handler.
        if (StringUtils.isBlank(nextPageToken) && StringUtils.isBlank(postalCode) && (null == lat || null == lng)) {
            throw new IllegalArgumentException("illegal.missing_arguments");
        }

        // History is written only for first-page requests, so paging through results does not
        // record the keyword again.
        if (StringUtils.isBlank(nextPageToken)) {
            String guid = getCurrentUserGuid(request);
            String historyRedisKey = String.format(AppConstants.SEARCH_HISTORY_KEY_PREFIX, guid);
            if (StringUtils.isNotBlank(keyword)) {
                // This uses Redis LPOS searching from the tail; a null or negative index means the
                // keyword is not in the list yet.
                Long index = stringRedisTemplate.opsForList().lastIndexOf(historyRedisKey, keyword);
                if (null == index) {
                    // 列表中一个都没
                    stringRedisTemplate.opsForList().leftPush(historyRedisKey, keyword);
                } else {
                    // An existing entry is removed by passing the found index as LREM's count (0
                    // removes every copy, n removes up to n from the head). The keyword is then
                    // pushed again so the newest search sits at index 0.
                    if (index < 0) {
                        // 列表中没有这个关键字
                        stringRedisTemplate.opsForList().leftPush(historyRedisKey, keyword);
                    } else {
                        // 列表中有这个关键字，但是删了放到最前面
                        stringRedisTemplate.opsForList().remove(historyRedisKey, index, keyword);
                        // 放到最前面
                        stringRedisTemplate.opsForList().leftPush(historyRedisKey, keyword);
                    }
                }
            }
        }

        // A postal code takes precedence over lat and lng even when both are sent.
        if (StringUtils.isNotBlank(postalCode)) {
            // 根据邮编来获取经纬度
            GeocodeResponse response = googleMapServiceClient.getLocationByPostalCode(postalCode);
            if (null != response) {
                String noDataStatus = "ZERO_RESULTS";
                // ZERO_RESULTS returns the raw geocode response as a success, so the client sees
                // the empty status rather than a failure.
                if (StringUtils.equals(noDataStatus, response.getStatus())) {
                    // 没有搜索结果
                    return ok(response);
                }
                // Only the first geocode match is used as the search centre.
                if (null != response.getResults() && response.getResults().size() > 0) {
                    // 调用第一个
                    GeocodeItem geocodeItem = response.getResults().get(0);
                    if (null != geocodeItem) {
                        Location location = geocodeItem.getGeometry().getLocation();
                        if (null != location) {
                            PlaceSearchResult result = googleMapServiceClient.nearby(
                                    user.getGuid(),
                                    location.getLat(),
                                    location.getLng(), radius,
                                    StringUtils.isNotBlank(typeId) ? typeId : "",
                                    keyword,
                                    nextPageToken);
                            return ok(result);
                        }
                    }
                }
            }
            // Reached when geocoding returned null, no results, or a match without a location.
            return failure();
        } else {
            // With only a page token, lat and lng may be null and are passed through as they are.
            PlaceSearchResult result = googleMapServiceClient.nearby(
                    user.getGuid(),
                    lat, lng, radius,
                    StringUtils.isNotBlank(typeId) ? typeId : "",
                    keyword,
                    nextPageToken);
            return ok(result);
        }

    }

    /**
     * 获取最近10条搜索记录
     */
    @GetMapping("/getHistoryKeyword")
    public Result<?> getHistoryKeyword(HttpServletRequest request) {
        String guid = getCurrentUserGuid(request);
        String historyKey = String.format(AppConstants.SEARCH_HISTORY_KEY_PREFIX, guid);
        // Indexes 0 to 9 inclusive are the ten most recent keywords, since searches push to the
        // head; the list itself is never trimmed here.
        List<String> list = stringRedisTemplate.opsForList().range(historyKey, 0, 9);
        return ok(list);
    }

    /**
     * 清空所有的历史关键字
     */
    @DeleteMapping("/removeAllSearchHistory")
    public Result<?> removeAllSearchHistory(HttpServletRequest request) {
        String guid = getCurrentUserGuid(request);
        String historyKey = String.format(AppConstants.SEARCH_HISTORY_KEY_PREFIX, guid);
        stringRedisTemplate.delete(historyKey);
        return ok();
    }

    /**
     * 查询详情
     */
    @GetMapping("/detail")
    public Result<?> detail(String detailId, HttpServletRequest request) throws Exception {
        String guid = getCurrentUserGuid(request);
        PlaceDetailResult result = googleMapServiceClient.detail(guid, detailId);
        // Only the inner result object is returned; a null response or null body becomes a generic
        // failure.
        if (null != result && null != result.getResult()) {
            return ok(result.getResult());
        }
        return failure();
    }

    /**
     * 判断邮编是否是正确的
     */
    @GetMapping("/getPostalCode")
    public Result<?> getPostalCode(String postalCode, HttpServletRequest request) {
        if (StringUtils.isBlank(postalCode)) {
            throw new IllegalArgumentException("illegal.missing_arguments");
        }

        postalCode = StringUtils.trimToEmpty(postalCode);
        // A trimmed length under five is rejected before the regex; e.g. " 1234 " trims to "1234"
        // and gets POSTAL_NOT_MATCHER.
        if (StringUtils.isBlank(postalCode) || StringUtils.length(postalCode) < 5) {
            return check(SubSystemError.POSTAL_NOT_MATCHER);
        }
        boolean flag = ReUtil.isMatch(AppConstants.POSTAL_CODE_PATTERN, postalCode);
        if (!flag) {
            return check(SubSystemError.POSTAL_NOT_MATCHER);
        }
        return ok();
    }

    /**
     * 获取2个经纬度之间的距离
     */
    @GetMapping("/distance")
    public Result<?> getDistance(Double lat,
                                 Double lng,
                                 Double lat2,
                                 Double lng2,
                                 HttpServletRequest request) {
        // The coordinates are forwarded unchecked, and the client's matrix result is returned
        // whole.
        DistanceMatrixResult distanceMatrixResult = this.googleMapServiceClient.getDistance(lat, lng, lat2, lng2);
        return ok(distanceMatrixResult);
    }
}
