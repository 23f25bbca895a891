/*
 * Wraps Google Maps web-service calls (Distance Matrix, Geocoding, Nearby Search and Place
 * Details) made through RestTemplate, parsing each JSON body with fastjson into result objects.
 * nearby drives the main path: it runs one search, then for each result calls getDistance from the
 * search point and detail for that place, copying distance, postal code and favorite flag onto the
 * item before sorting by distance. Place details are enriched with a postal code taken from the
 * address components and a per-user favorite flag from FavoriteLogService. Base URL and API key
 * come from GoogleMapApiConfig, and a blank response body is turned into an
 * IllegalArgumentException.
 */
package com.talvitix.backend.client;

import com.alibaba.fastjson.JSONObject;
import com.talvitix.backend.client.vo.DistanceMatrixResult;
import com.talvitix.backend.client.vo.GeocodeResponse;
import com.talvitix.backend.client.vo.PlaceDetailResult;
import com.talvitix.backend.client.vo.PlaceDetails;
import com.talvitix.backend.client.vo.PlaceSearchItem;
import com.talvitix.backend.client.vo.PlaceSearchResult;
import com.talvitix.backend.config.GoogleMapApiConfig;
import com.talvitix.backend.service.FavoriteLogService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class GoogleMapServiceClient {
    private static final Logger log = LoggerFactory.getLogger(GoogleMapServiceClient.class);

    @Resource
    private GoogleMapApiConfig googleMapApiConfig;

    @Resource
    private RestTemplate restTemplate;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private FavoriteLogService favoriteLogService;

    /**
     * %f writes six decimals, e.g. 51.5 becomes 51.500000. The destination carries the
     * side_of_road: prefix.
     */
    public DistanceMatrixResult getDistance(Double lat, Double lng, Double lat2, Double lng2) {
        // Origin and destination are single points, so the response is expected to hold one row
        // with one element, which nearby reads as rows[0].elements[0].
        String url = String.format("%s/maps/api/distancematrix/json?origins=%f,%f&destinations=side_of_road:%f,%f&key=%s",
                googleMapApiConfig.getBaseUrl(), lat, lng, lat2, lng2, googleMapApiConfig.getAppKey());
        String result = restTemplate.getForObject(url, String.class);
        // HTTP error statuses surface from getForObject as RestTemplate exceptions; this check
        // covers a successful call whose body is empty or whitespace.
        if (StringUtils.isBlank(result)) {
            throw new IllegalArgumentException("Api call failure");
        }
        log.info("获取两点距离，接口返回：{}", result);
        return JSONObject.parseObject(result, DistanceMatrixResult.class);
    }

    /**
     * 根据邮编定位
     */
    public GeocodeResponse getLocationByPostalCode(String postalCode) {
        // The postal code is sent as the free-text address of a geocode lookup, so any address
        // string would be accepted the same way.
        String url = String.format("%s/maps/api/geocode/json?address=%s&key=%s", googleMapApiConfig.getBaseUrl(), postalCode, googleMapApiConfig.getAppKey());
        String result = restTemplate.getForObject(url, String.class);
        // Logging happens before the blank check here, so an empty body is logged before the
        // exception is thrown.
        log.info("根据邮编定位，接口返回：{}", result);
        if (StringUtils.isBlank(result)) {
            throw new IllegalArgumentException("Api call failure");
        }
        return JSONObject.parseObject(result, GeocodeResponse.class);
    }

    /**
     * Each result triggers one Distance Matrix call and one Place Details call, so a page of N
     * results makes 2N+1 requests; 20 results make 41.
     */
    public PlaceSearchResult nearby(String guid,
                                    Double lat,
                                    Double lng,
                                    Integer radius,
                                    String type,
                                    String keyword,
                                    String nextPageToken) {
        StringBuilder url = new StringBuilder(String
                .format("%s/maps/api/place/nearbysearch/json?location=%f,%f&type=%s&keyword=%s&key=%s&rankby=distance",
                        googleMapApiConfig.getBaseUrl(), lat, lng, type, keyword, googleMapApiConfig.getAppKey()));
        // With a page token, location, type and keyword are not sent. lat and lng are still used
        // for the distances computed below.
        if (StringUtils.isNotBlank(nextPageToken)) {
            url = new StringBuilder(String
                    .format("%s/maps/api/place/nearbysearch/json?pagetoken=%s&key=%s&rankby=distance",
                            googleMapApiConfig.getBaseUrl(), nextPageToken, googleMapApiConfig.getAppKey()));
        }
        // The API key is masked before logging.
        log.info("请求地址：{}", StringUtils.replace(url.toString(), googleMapApiConfig.getAppKey(), "***"));
        // One search request per call; paging is left to the caller, which passes back the token
        // from the previous page.
        String result = restTemplate.getForObject(url.toString(), String.class);
        log.info("搜索-接口返回：{}", result);
        if (StringUtils.isBlank(result)) {
            throw new IllegalArgumentException("Api call failure");
        }

        PlaceSearchResult placeSearchResult = JSONObject.parseObject(result, PlaceSearchResult.class);
        // A null parse result skips enrichment and sorting, and null is returned to the caller.
        if (null != placeSearchResult) {
            //keep distance
            for (PlaceSearchItem item : placeSearchResult.getResults()) {
                // The place's own coordinates become the destination of the distance lookup from
                // the original lat/lng.
                PlaceSearchItem.Location location = item.getGeometry().getLocation();
                // 获取距离
                DistanceMatrixResult distanceMatrixResult = getDistance(lat, lng, location.getLat(), location.getLng());
                // Items with no distance element keep a null distance and get no detail lookup.
                if (null != distanceMatrixResult && null != distanceMatrixResult.getRows() && distanceMatrixResult.getRows().size() > 0) {
                    List<DistanceMatrixResult.DistanceMatrixEntryResult> rows = distanceMatrixResult.getRows();
                    if (null != rows && rows.size() > 0) {
                        // 取出返回rows
                        List<DistanceMatrixResult.DistanceMatrixInfo> elements = rows.get(0).getElements();
                        // Only the first element of the first row is read, matching the
                        // one-origin, one-destination request.
                        if (null != elements && elements.size() > 0 && null != elements.get(0).getDistance()) {
                            // 取出rows对象
                            DistanceMatrixResult.DistanceInfo distanceInfo = elements.get(0).getDistance();
                            log.info("距离：{},相距：{}", distanceInfo.getText(), distanceInfo.getValue());
                            // 返回结果加入距离
                            item.setDistanceText(distanceInfo.getText());
                            item.setDistanceValue(distanceInfo.getValue());

                            // get place detail
                            PlaceDetailResult detailResult = detail(guid, item.getPlaceId());
                            // detail throws on a blank or unparsable body, so one failed lookup
                            // aborts the whole nearby call instead of skipping this item.
                            if (null != detailResult) {
                                PlaceDetails details = detailResult.getResult();
                                if (null != details) {
                                    // postalCode stays null when no address component had the
                                    // postal_code type.
                                    item.setPostalCode(details.getPostalCode());
                                    item.setIsFavorite(details.getIsFavorite());
                                }
                            }
                        }
                    }
                }
            }
        }

        // 排序
        if (null != placeSearchResult && null != placeSearchResult.getResults()) {
            // Sorting runs after enrichment because the order depends on the distance values just
            // set; e.g. distances 500, none, 120 become 120, 500, none.
            List<PlaceSearchItem> placeSearchItemList = sortByDistance(placeSearchResult.getResults());
            placeSearchResult.setResults(placeSearchItemList);
        }
        return placeSearchResult;
    }

    /**
     * Public entry point for a single place lookup; it adds nothing to getDetail, and nearby uses
     * it per search result.
     */
    public PlaceDetailResult detail(String guid, String placeId) {
        return getDetail(guid, placeId);

    }

    /**
     * Throws IllegalArgumentException("请求失败") when the body is blank or does not parse.
     */
    private PlaceDetailResult getDetail(String guid, String placeId) {
        // 获取详细信息
        String result = restTemplate.getForObject(String
                .format("%s/maps/api/place/details/json?place_id=%s&key=%s", googleMapApiConfig.getBaseUrl(), placeId,
                        googleMapApiConfig.getAppKey()), String.class);
        // A blank body goes to the final else branch; a body that parses to null falls through to
        // the throw after this block.
        if (StringUtils.isNotBlank(result)) {
            PlaceDetailResult placeDetailResult = JSONObject.parseObject(result, PlaceDetailResult.class);
            if (null != placeDetailResult) {
                PlaceDetails details = placeDetailResult.getResult();
                if (null != details) {
                    List<PlaceDetails.AddressComponentItem> addressComponents = details.getAddressComponents();
                    if (null != addressComponents &&
                            addressComponents.size() > 0) {
                        // Components are matched on their types list, not on their position in the
                        // response.
                        final String postalCodeFieldName = "postal_code";
                        // The postal code comes from the component whose types include
                        // "postal_code"; if several match, the last one wins.
                        addressComponents.forEach(e -> e.getTypes().forEach(entry -> {
                            // StringUtils.equals compares null entries without throwing, so a null
                            // type simply does not match.
                            if (StringUtils.equals(postalCodeFieldName, entry)) {
                                String postalCode = e.getLongName();
                                log.info("获取到的邮政编码：{}", postalCode);
                                //add postal code
                                details.setPostalCode(postalCode);
                            }
                        }));
                        // The favorite flag is looked up only when address components exist;
                        // otherwise it stays unset.
                        boolean isFavorite = favoriteLogService.hasFavorite(guid, placeId);
                        details.setIsFavorite(isFavorite);
                    }
                }
                // Returned even when details or address components are absent, in which case
                // postal code and favorite flag stay unset.
                return placeDetailResult;
            }

            throw new IllegalArgumentException("请求失败");
        } else {
            throw new IllegalArgumentException("请求失败");
        }
    }

    /**
     * Sorts the list in place by distance in metres, nearest first, places without a distance
     * last, and returns the same list.
     */
    private List<PlaceSearchItem> sortByDistance(List<PlaceSearchItem> placeSearchItemList) {
        // Collections.sort is stable, so places with equal distances, and all places lacking a
        // distance, keep the order the API returned.
        Collections.sort(placeSearchItemList, new Comparator<PlaceSearchItem>() {
            @Override
            public int compare(PlaceSearchItem o1, PlaceSearchItem o2) {
                // 没有距离的排在最后
                if (null == o1.getDistanceValue() || null == o2.getDistanceValue()) {
                    // Boolean.compare orders false before true, so a place with a distance
                    // precedes one without; e.g. o1 null, o2 300 gives compare(true, false) = 1,
                    // moving o1 later, and two nulls give 0.
                    return Boolean.compare(null == o1.getDistanceValue(), null == o2.getDistanceValue());
                }
                //按照距离排序（如果o1>o2则返回值为1，进行交换）
                if (o1.getDistanceValue() > o2.getDistanceValue()) {
                    return 1;
                } else if (o1.getDistanceValue().equals(o2.getDistanceValue())) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // The list passed in is reordered and returned as the same reference, so setResults in
        // nearby stores the list it already held.
        return placeSearchItemList;
    }


}
