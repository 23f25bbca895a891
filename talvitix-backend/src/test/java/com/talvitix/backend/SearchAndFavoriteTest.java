/*
 * Tests the search, history, detail, distance and favourite endpoints, with the Google web calls
 * served by a MockRestServiceServer bound to the application's RestTemplate. Each canned answer is
 * matched by a URL fragment and may repeat in any order, so tests can call the endpoints freely.
 * Distance lookups are answered per destination, which lets the tests check that results are
 * sorted nearest first. They also check that places without a usable distance get no
 * distanceValue. Each test runs as a newly signed-up user, and every call carries that user's
 * token.
 */
package com.talvitix.backend;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * Jobs 12 to 16: place search, history, detail, distance, favourites; Google answered in-process.
 * Two places: p-near at 100 m and p-far at 9 km from the point 1.3, 103.8.
 */
class SearchAndFavoriteTest extends ApiTestSupport {

    /**
     * The application makes its outgoing HTTP calls through this bean, so binding the mock server
     * to it intercepts them.
     */
    @Autowired
    private RestTemplate restTemplate;

    private MockRestServiceServer maps;

    private String token;

    /**
     * manyTimes lets one expectation serve every matching request, and containsString matches a
     * fragment of the full URL.
     */
    private void answer(String urlPart, String json) {
        maps.expect(manyTimes(), requestTo(containsString(urlPart))).andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    /**
     * Builds a Places result with an id, a name, a location and one postal_code address component;
     * lat and lng go in as JSON numbers.
     */
    private static String place(String id, String lat, String lng, String postalCode) {
        return "{\"place_id\":\"" + id + "\",\"name\":\"" + id + " cafe\",\"geometry\":{\"location\":{\"lat\":" + lat
                + ",\"lng\":" + lng + "}},\"address_components\":[{\"long_name\":\"" + postalCode + "\",\"types\":[\"postal_code\"]}]}";
    }

    /**
     * A Distance Matrix body with one element whose distance value is the given number of metres.
     */
    private static String distance(int metres) {
        return "{\"status\":\"OK\",\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"" + metres + " m\",\"value\":" + metres + "}}]}]}";
    }

    @BeforeEach
    void mapsAndUser() throws Exception {
        // Rebuilt before each test, so expectations never carry over; ignoreExpectOrder lets
        // requests arrive in any order.
        maps = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        String near = place("p-near", "1.3001", "103.8", "238859");
        String far = place("p-far", "1.38", "103.9", "80000");
        // The trailing & keeps this fragment from matching a longer id that starts with p-near.
        answer("details/json?place_id=p-near&", "{\"status\":\"OK\",\"result\":" + near + "}");
        answer("details/json?place_id=p-far&", "{\"status\":\"OK\",\"result\":" + far + "}");
        // Registered after the two specific ids, whose URLs it would also match; any other id gets
        // NOT_FOUND, as p-unknown does in detailFollowsFavorites.
        answer("details/json?place_id=", "{\"status\":\"NOT_FOUND\"}");
        // Destinations are written with six decimals, so p-near at 1.3001,103.8 becomes
        // 1.300100,103.800000 and is 100 m away.
        answer("destinations=side_of_road:1.300100,103.800000", distance(100));
        answer("destinations=side_of_road:1.380000,103.900000", distance(9000));
        answer("geocode/json?address=238859&", "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":1.3,\"lng\":103.8}}}]}");
        answer("geocode/json?address=999999&", "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        // p-far is listed before p-near, so a near-first result can only come from sorting by
        // distance; the page2 token feeds the paging tests.
        answer("nearbysearch/json?location=1.300000,103.800000&",
                "{\"status\":\"OK\",\"results\":[" + far + "," + near + "],\"next_page_token\":\"page2\"}");
        // A second search point whose results include p-sea, whose distance answer has no rows,
        // and p-island, whose element is ZERO_RESULTS, so neither has a usable distance.
        answer("nearbysearch/json?location=1.310000,103.810000&", "{\"status\":\"OK\",\"results\":["
                + place("p-sea", "1.2", "104.2", "00000") + "," + near + "," + place("p-island", "1.1", "104.1", "00000") + "]}");
        answer("destinations=side_of_road:1.200000,104.200000", "{\"status\":\"OK\",\"rows\":[]}");
        answer("destinations=side_of_road:1.100000,104.100000", "{\"status\":\"OK\",\"rows\":[{\"elements\":[{\"status\":\"ZERO_RESULTS\"}]}]}");
        answer("nearbysearch/json?pagetoken=page2&", "{\"status\":\"OK\",\"results\":[" + far + "]}");
        // Shared by call, so every request in the test runs as this user.
        token = signUp("ann@example.com");
    }

    private ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(auth(request, token));
    }

    private ResultActions favorite(String placeId, boolean add) throws Exception {
        String body = "{\"placeId\":\"" + placeId + "\"}";
        // Adding uses POST and cancelling uses PUT, both with the place id as the JSON body.
        return call(json(add ? post("/favorite/addFavorite") : put("/favorite/cancelFavorite"), body));
    }

    @Test
    void searchNearPointNearestFirstWithDistanceAndPostalCode() throws Exception {
        // From 1.3,103.8 the mock returns p-far before p-near, so expecting p-near first at 100 m
        // shows the results are reordered nearest first.
        call(get("/search/search").param("lat", "1.3").param("lng", "103.8").param("keyword", "cafe"))
                .andExpect(code(1))
                .andExpect(jsonPath("$.data.results[*].placeId", contains("p-near", "p-far")))
                .andExpect(jsonPath("$.data.results[0].distanceValue").value(100))
                .andExpect(jsonPath("$.data.results[0].postalCode").value("238859"))
                .andExpect(jsonPath("$.data.results[0].isFavorite").value(false))
                .andExpect(jsonPath("$.data.nextPageToken").value("page2"));
        // p-sea and p-island have no distance, so they follow p-near in the order they were
        // received, and p-sea carries no distanceValue.
        call(get("/search/search").param("lat", "1.31").param("lng", "103.81"))
                .andExpect(jsonPath("$.data.results[*].placeId", contains("p-near", "p-sea", "p-island")))
                .andExpect(jsonPath("$.data.results[1].distanceValue").doesNotExist());
    }

    @Test
    void searchByPostalCodeThenNextPage() throws Exception {
        // The postal code is geocoded to 1.3,103.8 first, so this gives the same ordered results
        // as the point search.
        call(get("/search/search").param("postalCode", "238859"))
                .andExpect(jsonPath("$.data.results[*].placeId", contains("p-near", "p-far")));
        // The page-2 answer holds only p-far, and lat and lng still drive its 9000 m distance.
        call(get("/search/search").param("nextPageToken", "page2").param("lat", "1.3").param("lng", "103.8"))
                .andExpect(jsonPath("$.data.results[*].distanceValue", contains(9000)));

        // A postal code with no geocode result still gets code 1, with Google's ZERO_RESULTS
        // status passed through in data.
        call(get("/search/search").param("postalCode", "999999"))
                .andExpect(code(1))
                .andExpect(jsonPath("$.data.status").value("ZERO_RESULTS"));
        // A keyword without coordinates, postal code or page token is rejected as invalid
        // arguments.
        call(get("/search/search").param("keyword", "cafe"))
                .andExpect(code(-130001))
                .andExpect(jsonPath("$.message").value("Missing or invalid arguments"));
    }

    @Test
    void historyKeepsNewestKeywordFirstAndClears() throws Exception {
        // Searching for cafe again moves it to the front instead of adding a duplicate, which
        // gives cafe, mall.
        for (String keyword : new String[]{"cafe", "mall", "cafe"}) {
            call(get("/search/search").param("lat", "1.3").param("lng", "103.8").param("keyword", keyword));
        }
        // A page-token request with a keyword adds nothing to the history, so paged is not in the
        // list.
        call(get("/search/search").param("nextPageToken", "page2").param("keyword", "paged"));
        call(get("/search/getHistoryKeyword")).andExpect(jsonPath("$.data", contains("cafe", "mall")));

        call(delete("/search/removeAllSearchHistory")).andExpect(code(1));
        call(get("/search/getHistoryKeyword")).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void detailFollowsFavorites() throws Exception {
        call(get("/search/detail").param("detailId", "p-near"))
                .andExpect(jsonPath("$.data.postalCode").value("238859"))
                .andExpect(jsonPath("$.data.isFavorite").value(false));

        // After adding, both detail and search report the favourite; p-near comes first in the
        // search, so the flags read true, false.
        favorite("p-near", true).andExpect(code(1));
        call(get("/search/detail").param("detailId", "p-near")).andExpect(jsonPath("$.data.isFavorite").value(true));
        call(get("/search/search").param("lat", "1.3").param("lng", "103.8"))
                .andExpect(jsonPath("$.data.results[*].isFavorite", contains(true, false)));

        favorite("p-near", false).andExpect(code(1));
        call(get("/search/detail").param("detailId", "p-near")).andExpect(jsonPath("$.data.isFavorite").value(false));
        // An unknown id reaches the NOT_FOUND catch-all and gets code 0.
        call(get("/search/detail").param("detailId", "p-unknown")).andExpect(code(0));
    }

    @Test
    void distanceAndPostalCodeCheck() throws Exception {
        // 1.38,103.9 matches the far destination fragment, so the raw matrix answer with 9000 is
        // passed through.
        call(get("/search/distance").param("lat", "1.3").param("lng", "103.8").param("lat2", "1.38").param("lng2", "103.9"))
                .andExpect(jsonPath("$.data.rows[0].elements[0].distance.value").value(9000));

        for (String valid : new String[]{"80000", "238859"}) {
            call(get("/search/getPostalCode").param("postalCode", valid)).andExpect(code(1));
        }
        // Four digits, seven digits or a letter fail with the POSTAL_REQUIRED sub code and
        // message, matching the 5-to-6-digit rule.
        for (String invalid : new String[]{"1234", "12a45", "1234567"}) {
            call(get("/search/getPostalCode").param("postalCode", invalid))
                    .andExpect(jsonPath("$.data.subErrorCode").value(-130103))
                    .andExpect(jsonPath("$.data.subErrorMessage").value("The postal code must be 5 or 6 digits"));
        }
    }

    @Test
    void favoritesListNewestFirstOrNearestFirst() throws Exception {
        favorite("p-near", true);
        favorite("p-far", true);
        // The default order is newest favourite first, so p-far, which was added second, comes
        // first.
        call(get("/favorite/list").param("lat", "1.3").param("lng", "103.8"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[*].placeId", contains("p-far", "p-near")));
        // orderBy 1 sorts by distance from lat and lng, nearest first, and fills in distanceValue.
        call(get("/favorite/list").param("lat", "1.3").param("lng", "103.8").param("orderBy", "1"))
                .andExpect(jsonPath("$.data.records[*].placeId", contains("p-near", "p-far")))
                .andExpect(jsonPath("$.data.records[*].distanceValue", contains(100, 9000)));
        // Page 2 of size 1 under distance order holds only p-far, while total still counts both
        // favourites.
        call(get("/favorite/list").param("lat", "1.3").param("lng", "103.8").param("orderBy", "1")
                .param("current", "2").param("size", "1"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[*].placeId", contains("p-far")));

        favorite("p-far", false);
        call(get("/favorite/list").param("lat", "1.3").param("lng", "103.8"))
                .andExpect(jsonPath("$.data.records[*].placeId", contains("p-near")));
    }

    @Test
    void favoriteChangesAreChecked() throws Exception {
        favorite("p-near", true);
        // Adding twice and cancelling a place that is not a favourite both get code 0 with a
        // message instead of a sub-error.
        favorite("p-near", true)
                .andExpect(code(0))
                .andExpect(jsonPath("$.message").value("This place is already a favourite"));
        favorite("p-far", false)
                .andExpect(code(0))
                .andExpect(jsonPath("$.message").value("This place is not a favourite"));
        // A blank place id fails validation with the PLACE_ID_REQUIRED sub code.
        favorite(" ", false).andExpect(jsonPath("$.data.subErrorCode").value(-130802));
    }
}
