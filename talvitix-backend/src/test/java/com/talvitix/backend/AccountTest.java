package com.talvitix.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * Jobs 1 to 8: mailed codes, register, login, profile, avatar, passwords, logout.
 */
class AccountTest extends ApiTestSupport {

    private static final String EMAIL = "ann@example.com";

    private static ResultMatcher subError(int subCode, String message) {
        return ResultMatcher.matchAll(code(-2), jsonPath("$.data.subErrorCode").value(subCode),
                jsonPath("$.data.subErrorMessage").value(message));
    }

    private String operationCode(String url, String token) throws Exception {
        return read(mvc.perform(token == null ? get(url) : auth(get(url), token)).andExpect(code(1)), "$.data.operationCode");
    }

    private void onlyNewPasswordLogsIn(String newPassword) throws Exception {
        login(EMAIL, PASSWORD).andExpect(subError(-130101, "The password is wrong"));
        login(EMAIL, newPassword).andExpect(code(1));
    }

    @Test
    void registerWithMailedCodeThenLogIn() throws Exception {
        mvc.perform(json(post("/sendEmail"), "{\"email\":\"" + EMAIL + "\",\"scenes\":1}")).andExpect(code(1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("Talvitix - register validation code", mail.getSubject());
        assertEquals("noreply@talvitix.local", mail.getFrom()[0].toString());

        mvc.perform(json(post("/users/register"), register(EMAIL, PASSWORD, mailedCode(EMAIL)))).andExpect(code(1));
        String token = read(login(EMAIL, PASSWORD).andExpect(jsonPath("$.data.email").value(EMAIL)), "$.data.token");

        mvc.perform(auth(get("/users/profile"), token))
                .andExpect(code(1))
                .andExpect(jsonPath("$.data.nickname").value("ann"));
    }

    @Test
    void updateProfile() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(auth(json(put("/users/updateProfile"), "{\"nickname\":\"Annie\",\"gender\":2,\"mobile\":\"555\","
                + "\"profile\":\"hi\",\"webSite\":\"https://ann.example.com\"}"), token)).andExpect(code(1));

        mvc.perform(auth(get("/users/profile"), token))
                .andExpect(jsonPath("$.data.nickname").value("Annie"))
                .andExpect(jsonPath("$.data.gender").value(2))
                .andExpect(jsonPath("$.data.mobile").value("555"))
                .andExpect(jsonPath("$.data.webSite").value("https://ann.example.com"));
    }

    @Test
    void uploadBecomesAvatar() throws Exception {
        String token = signUp(EMAIL);
        String url = read(mvc.perform(auth(multipart("/upload")
                .file(new MockMultipartFile("file", "me.PNG", "image/png", new byte[]{1, 2, 3})), token))
                .andExpect(code(1)), "$.data.url");

        String guid = read(mvc.perform(auth(get("/users/profile"), token)).andExpect(jsonPath("$.data.avatar").value(url)),
                "$.data.guid");
        assertTrue(url.startsWith("http://localhost:8080/files/" + guid + "/") && url.endsWith(".png"), url);
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        assertEquals(3, new File(System.getProperty("java.io.tmpdir") + "/talvitix-test-upload/" + guid, fileName).length());
    }

    @Test
    void resetPasswordWhileSignedIn() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(auth(put("/users/resetPassword").param("password", "other1234"), token)).andExpect(code(1));

        mvc.perform(auth(get("/users/profile"), token)).andExpect(code(-120001));
        onlyNewPasswordLogsIn("other1234");
    }

    @Test
    void changePasswordAfterCheckingOldOne() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(auth(json(post("/sendEmail"), "{\"email\":\"someone@example.com\",\"scenes\":2}"), token))
                .andExpect(code(1));
        assertEquals(EMAIL, greenMail.getReceivedMessages()[1].getAllRecipients()[0].toString());

        String othersCredentials = operationCode("/users/verifyOldPassword?oldPassword=" + PASSWORD, signUp("bob@example.com"));
        mvc.perform(auth(json(put("/users/settingNewPassword"),
                "{\"scenes\":2,\"newPassword\":\"stolen1234\",\"credentials\":\"" + othersCredentials + "\"}"), token))
                .andExpect(subError(-130801, "The operation credential is not valid"));
        String credentials = operationCode("/users/verifyOldPassword?oldPassword=" + PASSWORD, token);
        mvc.perform(auth(json(put("/users/settingNewPassword"),
                "{\"scenes\":2,\"newPassword\":\"other1234\",\"credentials\":\"" + credentials + "\"}"), token))
                .andExpect(code(1));

        mvc.perform(auth(get("/users/profile"), token)).andExpect(code(-120001));
        onlyNewPasswordLogsIn("other1234");
    }

    @Test
    void forgottenPasswordByMailedCode() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(json(post("/sendEmail"), "{\"email\":\"" + EMAIL + "\",\"scenes\":3}").header("Accept-Language", "zh-CN"))
                .andExpect(jsonPath("$.message").value("操作成功"));
        MimeMessage mail = greenMail.getReceivedMessages()[1];
        assertEquals("Talvitix - 重置验证码", mail.getSubject());
        assertTrue(((String) mail.getContent()).contains("重置密码验证码"));

        mvc.perform(auth(json(post("/users/verifyForgetPassword"),
                "{\"email\":\"" + EMAIL + "\",\"validCode\":\"" + mailedCode(EMAIL) + "\"}"), token)).andExpect(code(1));
        String credentials = operationCode("/users/verifyValidCode?email=" + EMAIL + "&validCode=" + mailedCode(EMAIL), null);
        mvc.perform(json(put("/users/settingNewPassword"),
                "{\"scenes\":1,\"newPassword\":\"other1234\",\"credentials\":\"" + credentials + "\"}")).andExpect(code(1));

        onlyNewPasswordLogsIn("other1234");
    }

    @Test
    void logoutEndsTheToken() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(auth(post("/users/logout"), token)).andExpect(code(1));
        mvc.perform(auth(get("/users/profile"), token)).andExpect(code(-120001));
    }

    @Test
    void registrationIsRefusedWithoutValidInput() throws Exception {
        signUp(EMAIL);
        mvc.perform(json(post("/users/register"), register("not-an-email", PASSWORD, "123456")))
                .andExpect(subError(-130100, "The e-mail address is not valid"));
        mvc.perform(json(post("/users/register"), register(EMAIL, PASSWORD, "123456")))
                .andExpect(subError(-130100, "This e-mail address is already registered"));
        mvc.perform(json(post("/users/register"), register("bob@example.com", "short1", "123456")))
                .andExpect(subError(-130101, "The password must be 8 to 16 characters long"));
        mvc.perform(json(post("/users/register"), register("bob@example.com", "lettersonly", "123456")))
                .andExpect(subError(-130101, "The password must contain letters and digits"));
        mvc.perform(json(post("/users/register"), register("bob@example.com", PASSWORD, "")))
                .andExpect(subError(-130102, "A valid verification code is required"));
        mvc.perform(json(post("/users/register"), register("bob@example.com", PASSWORD, "123456")))
                .andExpect(subError(-130102, "The verification code has expired"));

        mvc.perform(json(post("/sendEmail"), "{\"email\":\"bob@example.com\",\"scenes\":1}"));
        String wrong = mailedCode("bob@example.com").equals("000000") ? "111111" : "000000";
        mvc.perform(json(post("/users/register"), register("bob@example.com", PASSWORD, wrong)))
                .andExpect(subError(-130102, "The verification code is wrong"));
        mvc.perform(json(post("/users/verifyForgetPassword"), "{\"email\":\"bob@example.com\",\"validCode\":\"" + wrong + "\"}"))
                .andExpect(code(-120001));
    }

    @Test
    void loginAndPasswordCodesAreChecked() throws Exception {
        String token = signUp(EMAIL);
        login("bob@example.com", PASSWORD).andExpect(subError(-130100, "The user does not exist"));
        login(EMAIL, "wrong1234").andExpect(subError(-130101, "The password is wrong"));

        mvc.perform(auth(get("/users/verifyOldPassword").param("oldPassword", "wrong1234"), token))
                .andExpect(subError(-130104, "The old password is wrong"));
        redis.delete("valid_" + EMAIL);
        mvc.perform(get("/users/verifyValidCode").param("email", EMAIL).param("validCode", "123456"))
                .andExpect(subError(-130102, "The verification code has expired"));
        mvc.perform(json(put("/users/settingNewPassword"), "{\"scenes\":1,\"newPassword\":\"other1234\",\"credentials\":\"made-up\"}"))
                .andExpect(subError(-130801, "The operation credential is not valid"));
        mvc.perform(json(post("/sendEmail"), "{\"email\":\"bob@example.com\",\"scenes\":3}"))
                .andExpect(subError(-130100, "The user does not exist"));
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void routesRefuseMissingOrBadToken() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(get("/users/profile")).andExpect(code(-120001));
        mvc.perform(auth(get("/users/profile"), token + "x")).andExpect(code(-120001));
        mvc.perform(get("/users/profile").header("Authorization", token))
                .andExpect(jsonPath("$.message").value("Illegal access: the access token is missing or has expired"));
    }

    @Test
    void uploadRefusesTypeOutsideAllowList() throws Exception {
        String token = signUp(EMAIL);
        mvc.perform(auth(multipart("/upload").file(new MockMultipartFile("file", "run.sh", "text/plain", new byte[]{1})), token))
                .andExpect(code(-130001))
                .andExpect(jsonPath("$.message").value("This file type may not be uploaded"));
        mvc.perform(auth(get("/users/profile"), token)).andExpect(jsonPath("$.data.avatar").doesNotExist());
    }
}
