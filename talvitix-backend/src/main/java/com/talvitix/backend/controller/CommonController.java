/*
 * Provides two endpoints. One emails a numeric verification code for registration or password
 * reset, and the other stores an uploaded file under the caller's own directory and saves its
 * public URL as that user's avatar. sendMail validates the request according to its scene and then
 * delegates to the private sendEmail. sendEmail picks a Chinese or English template from the
 * request locale, stores the code in Redis for five minutes, and sends the rendered HTML mail.
 * upload checks the file extension against the configured list, writes the file under a generated
 * name, and then updates the user row.
 */
package com.talvitix.backend.controller;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ReUtil;

import com.talvitix.backend.config.UploadConfig;
import com.talvitix.backend.dto.SendEmailDto;
import com.talvitix.backend.dto.UploadResult;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.UserService;
import com.talvitix.backend.utils.FreemarkerUtils;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubSystemError;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 通用Controller，如：上传、发送邮件
 * </p>
 */
@RestController
public class CommonController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(CommonController.class);

    @Resource
    private JavaMailSender javaMailSender;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private UploadConfig uploadConfig;

    @Resource
    private UserService userService;

    @Value("${spring.mail.username}")
    private String fromEmail;

    /**
     * Scene 1 needs only a non-blank email and sends the registration code. Scene 2 uses the email
     * of the logged-in user. Scene 3 takes an email that must be well formed and belong to an
     * active, non-deleted user. Scenes 2 and 3 both send the reset-password template (type 2). Any
     * other scene returns failure without sending anything.
     */
    @PostMapping("/sendEmail")
    public Result<?> sendMail(@Valid @RequestBody SendEmailDto sendEmailDto, HttpServletRequest request) throws Exception {
        log.info("请求参数：{}", sendEmailDto);
        switch (sendEmailDto.getScenes()) {
            case 1: {
                if (StringUtils.isBlank(sendEmailDto.getEmail())) {
                    // Unlike the other checks, a blank email here throws instead of returning a
                    // Result, so the error key goes to whatever exception handling is configured.
                    throw new RuntimeException("error.email_required");
                }
                sendEmail(sendEmailDto.getEmail(), 1, request);
                break;
            }
            case 2: {
                User user = getCurrentUser(request);
                // A missing session user and a user with status 0 are both reported as
                // EMAIL_NOT_EXISTS.
                if (null == user || user.getStatus() == 0) {
                    return check(SubSystemError.EMAIL_NOT_EXISTS);
                }
                sendEmail(user.getEmail(), 2, request);
                break;
            }
            case 3: {
                final String email = sendEmailDto.getEmail();
                if (StringUtils.isBlank(email)) {
                    return check(SubSystemError.EMAIL_REQUIRE);
                }

                if (!ReUtil.isMatch(AppConstants.EMAIL_VALID_PATTERN, email)) {
                    return check(SubSystemError.EMAIL_INVALID);
                }

                // Only a row with status 1 and deleted flag 0 counts, so the reset code is sent
                // only to an active, non-deleted account.
                User u = userService.lambdaQuery()
                        .eq(User::getEmail, email)
                        .eq(User::getDeletedFlag, 0)
                        .eq(User::getStatus, 1)
                        .one();
                if (null == u) {
                    return check(SubSystemError.EMAIL_NOT_EXISTS);
                }

                sendEmail(sendEmailDto.getEmail(), 2, request);
                break;
            }
            default: {
                return failure();
            }
        }
        // Reached only after one of the scenes has sent a mail; a failure while sending propagates
        // as an exception instead.
        return ok();
    }

    /**
     * Files are saved as <dir>/<user guid>/<snowflake id>.<ext> and served at <accessUrl>/<user
     * guid>/<same name>. The returned URL therefore follows the on-disk layout.
     */
    @PostMapping("/upload")
    public Result<?> upload(@RequestParam("file") MultipartFile multipartFile, HttpServletRequest request) throws IOException {
        log.info("originalFileName: {}", multipartFile.getOriginalFilename());
        final String guid = getCurrentUserGuid(request);
        final String dir = uploadConfig.getDir() + "/" + guid;
        // The per-user directory is created before the file name is checked, so it can exist even
        // when the upload is then rejected.
        File saveDir = new File(dir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        final String fileName = multipartFile.getOriginalFilename();
        if (StringUtils.isBlank(fileName)) {
            throw new IllegalArgumentException("error.upload_failure");
        }
        // Takes the text after the last dot and lowercases it. For example, "photo.JPG" has its
        // last dot at index 5, so the substring starts at 6 and gives "jpg". A name with no dot
        // gives -1 + 1 = 0, so the whole name lowercased is treated as the extension.
        final String extName = StringUtils.substring(fileName, fileName.lastIndexOf(".") + 1).toLowerCase();
        log.info("文件扩展名：{}", extName);
        if (!uploadConfig.getAllowExtNames().contains(extName)) {
            throw new IllegalArgumentException("error.not_allow_upload_file");
        }
        // The stored name drops the client's file name and keeps only the checked extension. A
        // Snowflake id with fixed worker and datacenter ids supplies the base name.
        String newFile = String.format("%s.%s", IdUtil.getSnowflake(1, 10).nextIdStr(), extName);
        File file = new File(saveDir, newFile);
        multipartFile.transferTo(file);
        UploadResult uploadResult = new UploadResult();
        String url = String.format("%s/%s/%s", uploadConfig.getAccessUrl(), guid, newFile);
        uploadResult.setUrl(url);

        // Only guid and avatar are set, so under MyBatis-Plus's default not-null update strategy
        // the other columns are left unchanged.
        User user = new User();
        user.setGuid(guid);
        user.setAvatar(url);
        boolean flag = userService.updateById(user);
        if (flag) {
            return ok(uploadResult);
        }
        // The file has already been written at this point; only the row update reported false.
        return failure();
    }

    /**
     * 发送邮件
     * @param email 邮箱
     * @param type 类型：1-注册验证码，2-重置密码验证码
     *
     * @throws Exception 邮件发送失败时抛出异常
     */
    private void sendEmail(String email, int type, HttpServletRequest request) throws Exception {
        // Locale.toString() yields forms such as "zh_CN". Only that exact value selects the
        // Chinese template and subject; "zh", "zh_TW" and every other locale get English.
        String locale = request.getLocale().toString();

        final String chinaLocale = "zh_CN";
        String templateName = null;
        if (chinaLocale.equals(locale)) {
            if (1 == type) {
                templateName = "register_valid_zh.ftl";
            } else {
                templateName = "set_password_valid_zh.ftl";
            }
        } else {
            if (1 == type) {
                templateName = "register_valid_en.ftl";
            } else {
                templateName = "set_password_valid_en.ftl";
            }
        }

        // Digits only (letters=false, numbers=true), MAX_VALID_CODE_LENGTH characters long, drawn
        // from a SecureRandom.
        String validCode = RandomStringUtils.random(AppConstants.MAX_VALID_CODE_LENGTH, 0, 0, false, true, null, new SecureRandom());
        // The key is derived from the email, so a new request for the same address overwrites the
        // previous code and restarts the five-minute expiry. The registration and reset flows
        // share this key.
        stringRedisTemplate.opsForValue().set(String.format(AppConstants.VALID_CODE_REDIS_PREFIX_KEY, email),
                validCode, Duration.ofMinutes(5));
        // The template receives exactly two variables, validCode and email.
        Map<String, Object> data = new LinkedHashMap<>(2);
        data.put("validCode", validCode);
        data.put("email", email);

        MimeMessage message = javaMailSender.createMimeMessage();
        MimeMessageHelper messageHelper = new MimeMessageHelper(message);
        messageHelper.setTo(email);
        messageHelper.setFrom(fromEmail);
        if (1 == type) {
            if (chinaLocale.equals(locale)) {
                messageHelper.setSubject("Talvitix - 注册验证码");
            } else {
                messageHelper.setSubject("Talvitix - register validation code");
            }
        } else {
            if (chinaLocale.equals(locale)) {
                messageHelper.setSubject("Talvitix - 重置验证码");
            } else {
                messageHelper.setSubject("Talvitix - reset password");
            }
        }
        // The true flag sends the rendered template as HTML rather than plain text.
        messageHelper.setText(FreemarkerUtils.process(templateName, data), true);
        log.info("发送电子邮件");
        javaMailSender.send(message);
    }
}
