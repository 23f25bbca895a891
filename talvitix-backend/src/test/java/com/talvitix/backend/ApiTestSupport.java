/*
 * Base class for the API tests: each subclass boots the whole application against real MariaDB and
 * Redis stores and an in-process SMTP server that the mail settings point at. Before every test
 * the listed tables are emptied and the Redis database flushed, so each test starts with no users.
 * Helpers build JSON and bearer-authorized requests, read JSON paths from responses and pull the
 * six-digit code from the newest mail. signUp chains them: it sends a code, registers with that
 * code, logs in and returns the token.
 */
package com.talvitix.backend;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.jayway.jsonpath.JsonPath;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Boots the whole application against the real MariaDB (database talvitix_test), Redis (database 1)
 * and a GreenMail SMTP server, and empties them before each test.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/talvitix_test?createDatabaseIfNotExist=true",
        "spring.redis.database=1",
        "spring.mail.port=3125",
        "upload.dir=${java.io.tmpdir}/talvitix-test-upload"})
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    protected static final String PASSWORD = "secret123";

    // Static, so one SMTP server serves every test in the class. Its port must equal
    // spring.mail.port above, and disabled authentication lets the application send mail without
    // credentials.
    @RegisterExtension
    protected static final GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3125, "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    @BeforeEach
    void emptyStores() {
        // Only these five tables are cleared, so rows a test inserts into any other table stay
        // behind for later tests.
        for (String table : new String[]{"user", "favorite_log", "message", "category", "app_version"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // flushDb clears only the selected database, 1, so the session, code and history keys the
        // tests create start empty.
        redis.getRequiredConnectionFactory().getConnection().flushDb();
    }

    // Every response is a Result body, so this checks its code field, for example 1 for success.
    protected static ResultMatcher code(int code) {
        return jsonPath("$.code").value(code);
    }

    // Values are inserted as they are, so they must contain no quote or backslash.
    protected static String register(String email, String password, String validCode) {
        return "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"validCode\":\"" + validCode + "\"}";
    }

    protected static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    protected static MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder request, String token) {
        return request.header("Authorization", "Bearer " + token);
    }

    protected static <T> T read(ResultActions actions, String path) throws Exception {
        return JsonPath.read(actions.andReturn().getResponse().getContentAsString(), path);
    }

    /**
     * The newest mail to email, with the code read from its body.
     */
    protected static String mailedCode(String email) throws Exception {
        MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(email);
        // Takes the last message, so the newest code wins when several were sent; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        String body = (String) messages[messages.length - 1].getContent();
        // The code is the first six-digit number inside <b> tags, and the assert fails with the
        // whole body as its message if none is found.
        Matcher matcher = Pattern.compile("<b>(\\d{6})</b>").matcher(body);
        assertTrue(matcher.find(), body);
        return matcher.group(1);
    }

    protected ResultActions login(String email, String password) throws Exception {
        return mvc.perform(json(post("/users/login"), "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"));
    }

    /**
     * Registers email with PASSWORD through the mailed code and answers the login token.
     */
    protected String signUp(String email) throws Exception {
        // The response is not checked, so a failed send shows up only when mailedCode finds no
        // mail; register must run after it because it reads the code this call mailed.
        mvc.perform(json(post("/sendEmail"), "{\"email\":\"" + email + "\",\"scenes\":1}"));
        mvc.perform(json(post("/users/register"), register(email, PASSWORD, mailedCode(email))));
        return read(login(email, PASSWORD), "$.data.token");
    }
}
