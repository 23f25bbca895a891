/*
 * Lets the logged-in user bookmark map places by place id, cancel bookmarks and list them with
 * distances from a given point. Favorites are FavoriteLog rows with business type 1, where status
 * 1 means active and 0 means cancelled. Cancelling sets the status to 0 instead of deleting the
 * row. Adding calls GoogleMapServiceClient once and stores the place name, coordinates and postal
 * code. Listing fetches place details and a distance again for each returned row. Distance
 * ordering first writes every matching row's distance to the database so that the paged query can
 * sort on it.
 */
package com.talvitix.backend.controller;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.talvitix.backend.client.GoogleMapServiceClient;
import com.talvitix.backend.client.vo.DistanceMatrixResult;
import com.talvitix.backend.client.vo.PlaceDetailResult;
import com.talvitix.backend.client.vo.PlaceDetails;
import com.talvitix.backend.dto.AddFavoriteDto;
import com.talvitix.backend.dto.CancelFavoriteDto;
import com.talvitix.backend.model.FavoriteLog;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.FavoriteLogService;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubSystemError;
import com.talvitix.common.core.result.SystemError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 收藏 控制器
 * </p>
 */
@RestController
@RequestMapping("/favorite")
public class FavoriteController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(FavoriteController.class);

    @Resource
    private FavoriteLogService favoriteLogService;

    /**
     * Used with the user guid to fetch place details, and with an origin and a destination
     * coordinate pair to fetch a distance.
     */
    @Resource
    private GoogleMapServiceClient googleMapServiceClient;

    /**
     * 添加收藏
     *
     * @param addFavoriteDto 请求参数
     * @param request HTTP请求
     * @return 是否成功
     */
    @PostMapping("/addFavorite")
    public Result<?> addFavorite(@Valid @RequestBody AddFavoriteDto addFavoriteDto, HttpServletRequest request) {
        // Without a session user, the request fails with the generic failure result before any
        // lookup.
        final User user = getCurrentUser(request);
        if (null == user) {
            return Result.failure();
        }

        // Rejects a second active favorite of the same place by the same user; a cancelled row
        // (status 0) does not block adding again.
        int count = favoriteLogService.lambdaQuery()
                .eq(FavoriteLog::getStatus, 1)
                .eq(FavoriteLog::getUserId, user.getGuid())
                .eq(FavoriteLog::getPlaceId, addFavoriteDto.getPlaceId())
                .eq(FavoriteLog::getBusinessType, 1)
                .count();
        if (count > 0) {
            return failure(SystemError.FAILURE, "error.user_has_favorite");
        }

        // Fetches details so the stored row carries the place name and coordinates. A null result
        // or a null result body falls through to the generic failure at the end, and nothing is
        // saved.
        PlaceDetailResult detailResult = googleMapServiceClient.detail(user.getGuid(), addFavoriteDto.getPlaceId());
        if (null != detailResult) {
            PlaceDetails placeDetails = detailResult.getResult();
            if (null != placeDetails) {
                PlaceDetails.Location location = placeDetails.getGeometry().getLocation();
                // Missing coordinates throw with the internal-error key instead of saving a row
                // that distance sorting could not use.
                if (null == location) {
                    throw new IllegalArgumentException(AppConstants.INTERNAL_EXCEPTION_MESSAGE_KEY);
                }

                if (null == location.getLat() || null == location.getLng()) {
                    throw new IllegalArgumentException(AppConstants.INTERNAL_EXCEPTION_MESSAGE_KEY);
                }

                FavoriteLog favoriteLog = new FavoriteLog();
                favoriteLog.setUserId(user.getGuid());
                favoriteLog.setBusinessType(1);
                favoriteLog.setPlaceId(addFavoriteDto.getPlaceId());
                favoriteLog.setPlaceName(placeDetails.getName());
                favoriteLog.setLat(location.getLat());
                favoriteLog.setLng(location.getLng());
                favoriteLog.setPostalCode(placeDetails.getPostalCode());
                // Status 1 marks the row active; favoriteDate is the key for the default
                // newest-first listing.
                favoriteLog.setStatus(1);
                favoriteLog.setFavoriteDate(new Date());
                boolean flag = favoriteLogService.save(favoriteLog);
                if (flag) {
                    return ok();
                }
                return failure();
            }
        }
        return failure();
    }

    @PutMapping("/cancelFavorite")
    public Result<?> cancelFavorite(@RequestBody CancelFavoriteDto cancelFavoriteDto, HttpServletRequest request) {
        // A null body gives a generic failure; a blank place id gives the PLACE_ID_REQUIRED check
        // result.
        if (null == cancelFavoriteDto) {
            return failure();
        }

        String placeId = cancelFavoriteDto.getPlaceId();
        if (StringUtils.isBlank(placeId)) {
            return check(SubSystemError.PLACE_ID_REQUIRED);
        }

        final User user = getCurrentUser(request);
        if (null == user) {
            return failure();
        }

        // Matches the same active, type-1, per-user criteria that addFavorite uses for its
        // duplicate check.
        FavoriteLog favoriteLog = favoriteLogService.lambdaQuery()
                .eq(FavoriteLog::getStatus, 1)
                .eq(FavoriteLog::getPlaceId, placeId)
                .eq(FavoriteLog::getBusinessType, 1)
                .eq(FavoriteLog::getUserId, user.getGuid())
                .one();

        if (null == favoriteLog) {
            return failure(SystemError.FAILURE, "error.user_not_favorite");
        }

        // A partial entity with only the id, status 0 and modification date is updated, so the row
        // and its other fields stay in place.
        FavoriteLog tmp = new FavoriteLog();
        tmp.setGuid(favoriteLog.getGuid());
        tmp.setStatus(0);
        tmp.setModifyDate(new Date());
        boolean flag = favoriteLogService.updateById(tmp);
        if (flag) {
            return ok();
        }

        return failure();
    }

    /**
     * lat and lng are the origin for distance lookups. keyword filters by place name. orderBy 1
     * sorts by distance and any other value, including null, sorts by favorite date descending.
     * page carries current and size from the query string, and the response holds PlaceDetails
     * records rather than FavoriteLog rows.
     */
    @GetMapping("/list")
    public Result<?> findFavoriteList(Double lat, Double lng, String keyword, Integer orderBy, Page<FavoriteLog> page,
                                      HttpServletRequest request) {
        final String guid = getCurrentUserGuid(request);
        if (null != orderBy && 1 == orderBy) {
            // Loads every matching favorite without paging, because each stored distance must be
            // refreshed before the paged query can sort on it.
            List<FavoriteLog> favoriteLogs = favoriteLogService.lambdaQuery()
                    .eq(FavoriteLog::getUserId, guid)
                    .eq(FavoriteLog::getStatus, 1)
                    .like(FavoriteLog::getPlaceName, org.apache.commons.lang3.StringUtils.isNotBlank(keyword) ? keyword : "")
                    .eq(FavoriteLog::getBusinessType, 1)
                    .list();

            if (null != favoriteLogs && favoriteLogs.size() > 0) {
                for (FavoriteLog item : favoriteLogs) {
                    // Rows without coordinates are skipped and keep whatever distance they already
                    // stored.
                    if (null != item.getLat() && null != item.getLng()) {
                        DistanceMatrixResult distanceMatrixResult = googleMapServiceClient.getDistance(lat, lng,
                                item.getLat(), item.getLng());
                        if (null != distanceMatrixResult) {
                            List<DistanceMatrixResult.DistanceMatrixEntryResult> rows = distanceMatrixResult.getRows();
                            // A ZERO_RESULTS status skips the row before its rows are read, so its
                            // stored distance stays unchanged.
                            if (org.apache.commons.lang3.StringUtils.equalsAnyIgnoreCase("ZERO_RESULTS", distanceMatrixResult.getStatus())) {
                                continue;
                            }
                            if (null != rows && rows.size() > 0) {
                                // With one origin and one destination, the answer sits in the
                                // first element of the first row.
                                List<DistanceMatrixResult.DistanceMatrixInfo> elements = rows.get(0).getElements();
                                if (null != elements && elements.size() > 0) {
                                    DistanceMatrixResult.DistanceInfo distanceInfo = elements.get(0).getDistance();
                                    if (null != distanceInfo) {
                                        FavoriteLog tmp = new FavoriteLog();
                                        tmp.setGuid(item.getGuid());
                                        // Persists the distance value so that orderByAsc on
                                        // distance below can sort by it. The text form is not
                                        // stored.
                                        tmp.setDistance(distanceInfo.getValue());
                                        favoriteLogService.updateById(tmp);
                                    }
                                }
                            }
                        }

                    }
                }
                // Same filters as the refresh query, but paged and sorted on the distances just
                // written, shortest first.
                Page<FavoriteLog> favoriteLogPage = favoriteLogService.page(page, Wrappers.<FavoriteLog>lambdaQuery()
                        .eq(FavoriteLog::getUserId, guid)
                        .eq(FavoriteLog::getStatus, 1)
                        .eq(FavoriteLog::getBusinessType, 1)
                        .like(FavoriteLog::getPlaceName, org.apache.commons.lang3.StringUtils.isNotBlank(keyword) ? keyword : "")
                        .orderByAsc(FavoriteLog::getDistance));

                if (null != favoriteLogPage) {
                    favoriteLogs = favoriteLogPage.getRecords();
                    if (null != favoriteLogs && favoriteLogs.size() > 0) {
                        List<PlaceDetails> placeDetails = new ArrayList<>(favoriteLogs.size());
                        for (FavoriteLog item : favoriteLogs) {
                            log.info("地点id: {}", item.getPlaceId());
                            // Details and distance are fetched again for each row on the page; the
                            // response uses these fresh values, not the stored distance.
                            PlaceDetailResult placeDetailResult = googleMapServiceClient.detail(guid, item.getPlaceId());

                            if (null != placeDetailResult && null != placeDetailResult.getResult()) {
                                PlaceDetails.Location location = placeDetailResult.getResult().getGeometry().getLocation();
                                DistanceMatrixResult distanceMatrixResult = googleMapServiceClient.getDistance(lat, lng,
                                        location.getLat(), location.getLng());
                                if (null != distanceMatrixResult) {
                                    List<DistanceMatrixResult.DistanceMatrixEntryResult> rows = distanceMatrixResult.getRows();
                                    if (null != rows && rows.size() > 0) {
                                        List<DistanceMatrixResult.DistanceMatrixInfo> elements = rows.get(0).getElements();
                                        if (null != elements && elements.size() > 0) {
                                            DistanceMatrixResult.DistanceInfo distanceInfo = elements.get(0).getDistance();
                                            if (null != distanceInfo) {
                                                placeDetailResult.getResult().setDistanceValue(distanceInfo.getValue());
                                                placeDetailResult.getResult().setDistanceText(distanceInfo.getText());
                                            }
                                        }
                                    }
                                }
                                // A place is added even when no distance came back. Rows whose
                                // details lookup failed are dropped, so a page can hold fewer
                                // records than its size while the total still counts every
                                // matching row.
                                placeDetails.add(placeDetailResult.getResult());
                            }
                        }
                        // The response page copies current and size from the request page and
                        // takes the total from the FavoriteLog query.
                        Page<PlaceDetails> pagination = new Page<>(page.getCurrent(), page.getSize());
                        pagination.setRecords(placeDetails);
                        pagination.setTotal(favoriteLogPage.getTotal());
                        return ok(pagination);
                    }
                    // An empty page of records here returns success with no data, unlike the empty
                    // pagination returned below.
                    return ok();
                }

                Page<PlaceDetails> pagination = new Page<>(page.getCurrent(), page.getSize());
                return ok(pagination);
            }

            // No matching favorites at all gives an empty page object with the requested current
            // and size.
            Page<PlaceDetails> pagination = new Page<>(page.getCurrent(), page.getSize());
            return ok(pagination);
        }

        // Default ordering: newest favorite first, with the same user, status, type and keyword
        // filters.
        final Page<FavoriteLog> favoriteLogPage = favoriteLogService.page(page, Wrappers.<FavoriteLog>lambdaQuery()
                .eq(FavoriteLog::getUserId, guid)
                .eq(FavoriteLog::getStatus, 1)
                .eq(FavoriteLog::getBusinessType, 1)
                .like(FavoriteLog::getPlaceName, org.apache.commons.lang3.StringUtils.isNotBlank(keyword) ? keyword : "")
                .orderByDesc(FavoriteLog::getFavoriteDate));

        if (null != favoriteLogPage) {
            List<FavoriteLog> favoriteLogs = favoriteLogPage.getRecords();
            log.info("查询到的收藏列表：{}", favoriteLogs);
            if (null != favoriteLogs && favoriteLogs.size() > 0) {
                List<PlaceDetails> placeDetails = new ArrayList<>(favoriteLogs.size());
                for (FavoriteLog item : favoriteLogs) {
                    log.info("地点id: {}", item.getPlaceId());
                    PlaceDetailResult placeDetailResult = googleMapServiceClient.detail(guid, item.getPlaceId());

                    if (null != placeDetailResult && null != placeDetailResult.getResult()) {
                        PlaceDetails.Location location = placeDetailResult.getResult().getGeometry().getLocation();
                        DistanceMatrixResult distanceMatrixResult = googleMapServiceClient.getDistance(lat, lng,
                                location.getLat(), location.getLng());
                        if (null != distanceMatrixResult) {
                            List<DistanceMatrixResult.DistanceMatrixEntryResult> rows = distanceMatrixResult.getRows();
                            if (null != rows && rows.size() > 0) {
                                List<DistanceMatrixResult.DistanceMatrixInfo> elements = rows.get(0).getElements();
                                if (null != elements && elements.size() > 0) {
                                    DistanceMatrixResult.DistanceInfo distanceInfo = elements.get(0).getDistance();
                                    if (null != distanceInfo) {
                                        placeDetailResult.getResult().setDistanceValue(distanceInfo.getValue());
                                        placeDetailResult.getResult().setDistanceText(distanceInfo.getText());
                                    }
                                }
                            }
                        } else {
                            throw new IllegalArgumentException(AppConstants.INTERNAL_EXCEPTION_MESSAGE_KEY);
                        }
                        placeDetails.add(placeDetailResult.getResult());
                    }
                }
                Page<PlaceDetails> pagination = new Page<>(page.getCurrent(), page.getSize());
                pagination.setRecords(placeDetails);
                pagination.setTotal(favoriteLogPage.getTotal());
                return ok(pagination);
            }
            // With no records, the raw FavoriteLog page is returned as it is instead of a
            // PlaceDetails page.
            return ok(favoriteLogPage);
        }

        Page<PlaceDetails> pagination = new Page<>(page.getCurrent(), page.getSize());
        return ok(pagination);
    }
}
