/*
 * Tests system messages and categories. batchSend writes one message row for each active user, and
 * unread counts and read marking work per user. The message list pages newest first. Category
 * names follow the Accept-Language header, with zh-CN giving the Chinese name and the other
 * languages tried giving English, in the order of the sort column.
 */
package com.talvitix.backend;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10 and 11: categories by language, system messages.
 */
class MessageAndCategoryTest extends ApiTestSupport {

    /**
     * Each send must return code 1, so a failure stops the test at the send instead of at a later
     * count.
     */
    private void send(String token, String content) throws Exception {
        mvc.perform(auth(json(post("/messages/batchSend"), "{\"content\":\"" + content + "\"}"), token))
                .andExpect(code(1));
    }

    private void expectUnread(String token, int count) throws Exception {
        mvc.perform(auth(get("/messages/getUnReadMessageCount"), token)).andExpect(jsonPath("$.data").value(count));
    }

    @Test
    void batchSendReachesEveryActiveUser() throws Exception {
        String ann = signUp("ann@example.com");
        String bob = signUp("bob@example.com");
        signUp("locked@example.com");
        // Setting status 0 after sign-up makes this user inactive, so batchSend should skip it.
        jdbc.update("UPDATE user SET status = 0 WHERE email = 'locked@example.com'");

        send(ann, "maintenance tonight");
        expectUnread(ann, 1);
        expectUnread(bob, 1);
        // Two rows, not three: one for each active user, including the sender, and none for the
        // locked user.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM message WHERE message = 'maintenance tonight'", Integer.class));
    }

    @Test
    void messageListIsPagedNewestFirst() throws Exception {
        String token = signUp("ann@example.com");
        for (String content : new String[]{"first", "second", "third"}) {
            send(token, content);
        }
        // Three messages at size 2 give 2 pages; page 1 holds the two newest and page 2 the
        // remaining "first".
        mvc.perform(auth(get("/messages/list").param("current", "1").param("size", "2"), token))
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.pages").value(2))
                .andExpect(jsonPath("$.data.records[*].message", contains("third", "second")));
        mvc.perform(auth(get("/messages/list").param("current", "2").param("size", "2"), token))
                .andExpect(jsonPath("$.data.records[*].message", contains("first")));
    }

    @Test
    void markingReadClearsOnlyOwnUnreadCount() throws Exception {
        String ann = signUp("ann@example.com");
        String bob = signUp("bob@example.com");
        send(ann, "one");
        send(ann, "two");
        expectUnread(ann, 2);

        // The request has no body and marks only the caller's messages, which is why bob still has
        // 2 unread.
        mvc.perform(auth(put("/messages/batchSetRead"), ann)).andExpect(code(1));
        expectUnread(ann, 0);
        expectUnread(bob, 2);
    }

    @Test
    void categoriesInChineseForZhCnElseEnglish() throws Exception {
        String token = signUp("ann@example.com");
        // The sort values run against insert order, so getting Restaurants first shows ordering by
        // sort ascending, not by insertion.
        jdbc.update("INSERT INTO category (name, name_en, type_id, sort) VALUES "
                + "('咖啡馆', 'Cafes', 'cafe', 2), ('餐厅', 'Restaurants', 'restaurant', 1)");

        mvc.perform(auth(get("/category/list"), token).header("Accept-Language", "zh-CN"))
                .andExpect(jsonPath("$.data[*].name", contains("餐厅", "咖啡馆")))
                .andExpect(jsonPath("$.data[*].typeId", contains("restaurant", "cafe")));
        // zh-TW also gets English, so of the languages tried only zh-CN selects the Chinese name.
        for (String language : new String[]{"en", "zh-TW"}) {
            mvc.perform(auth(get("/category/list"), token).header("Accept-Language", language))
                    .andExpect(jsonPath("$.data[*].name", contains("Restaurants", "Cafes")));
        }
    }
}
