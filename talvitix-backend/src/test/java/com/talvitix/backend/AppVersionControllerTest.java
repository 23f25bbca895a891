/*
 * Tests the version check endpoint: a supported platform gets its newest row, while unsupported or
 * missing platform values get error results.
 */
package com.talvitix.backend;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

class AppVersionControllerTest extends ApiTestSupport {

    @Test
    void checkVersionAnswersNewestRowOfThePlatform() throws Exception {
        // Platform 1 has two rows, so the first check shows that the later-dated 1.1.0 wins over
        // 1.0.0.
        jdbc.update("INSERT INTO app_version (platform, version, created_date) VALUES "
                + "(1, '1.0.0', '2025-01-01'), (1, '1.1.0', '2026-01-01'), (2, '9.0.0', '2026-06-01')");

        mvc.perform(get("/version/checkVersion").param("platform", "1"))
                .andExpect(code(1))
                .andExpect(jsonPath("$.data.version").value("1.1.0"));
        mvc.perform(get("/version/checkVersion").param("platform", "2"))
                .andExpect(jsonPath("$.data.version").value("9.0.0"));
    }

    @Test
    void otherPlatformsAreNotSupported() throws Exception {
        // 0, 3 and 5 each get code -2 with the platform sub-error, while 1 and 2 succeed above.
        for (String platform : new String[]{"0", "3", "5"}) {
            mvc.perform(get("/version/checkVersion").param("platform", platform))
                    .andExpect(code(-2))
                    .andExpect(jsonPath("$.data.subErrorCode").value(-130803))
                    .andExpect(jsonPath("$.data.subErrorMessage").value("This platform is not supported"));
        }
        // an exception text that is no message key comes back as itself
        mvc.perform(get("/version/checkVersion"))
                .andExpect(code(-130001))
                .andExpect(jsonPath("$.message", containsString("'platform'")));
    }
}
