package com.talvitix.backend;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Boots the whole application against the real MariaDB (database talvitix_test), Redis (database 1)
 * and a GreenMail SMTP server, and empties them before each test.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/talvitix_test?createDatabaseIfNotExist=true",
        "spring.redis.database=1",
        "spring.mail.port=3125",
        "upload.dir=target/test-upload"})
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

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
        for (String table : new String[]{"user", "favorite_log", "message", "category", "app_version"}) {
            jdbc.update("DELETE FROM " + table);
        }
        redis.getRequiredConnectionFactory().getConnection().flushDb();
    }
}
