/*
 * Handles user accounts: registration with a salted password, email-and-password login that issues
 * a 30-day HMAC512-signed JWT carrying a random credential id, lookup by guid, partial profile
 * updates and password resets. Login maps the credential id to the user's guid in Redis and
 * records it in a per-user hash. AuthInterceptor reads that mapping on each request and then calls
 * getUserByGuid, so both classes must build keys with the same AppConstants formats.
 */
package com.talvitix.backend.biz;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.talvitix.backend.dto.RegisterUserDto;
import com.talvitix.backend.dto.ResetPasswordDto;
import com.talvitix.backend.dto.UpdateProfileDto;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.MessageService;
import com.talvitix.backend.service.UserService;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.util.PasswordUtils;

import java.security.SecureRandom;
import java.text.ParseException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserServiceBiz {
    private static final Logger log = LoggerFactory.getLogger(UserServiceBiz.class);

    @Resource
    private UserService userService;

    @Resource
    private MessageService messageService;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * The salt is 10 random letters and digits stored beside the hash; a new user starts with
     * status 1 and deleted flag 0, the values getUserByGuid and AuthInterceptor accept.
     */
    public boolean registerUser(RegisterUserDto registerUserDto) throws Exception {
        String salt = RandomStringUtils.random(10, true, true);
        String password = PasswordUtils.generatorPassword(salt, registerUserDto.getPassword());

        final String email = registerUserDto.getEmail();
        String nickname = StringUtils.substring(email, 0, email.lastIndexOf("@"));

        User user = new User();
        user.setEmail(registerUserDto.getEmail());
        user.setNickname(nickname);
        user.setPassword(password);
        user.setSalt(salt);
        user.setIp(registerUserDto.getIp());
        user.setCreatedDate(new Date());
        user.setStatus(1);
        user.setDeletedFlag(0);
        return userService.save(user);
    }

    /**
     * An unknown email and a wrong password both raise a RuntimeException carrying a message key;
     * the check rehashes the given password with the stored salt.
     */
    public String login(String email, String password) throws Exception {
        Optional<User> user = userService.lambdaQuery()
                .eq(User::getEmail, email)
                .oneOpt();
        if (!user.isPresent()) {
            throw new RuntimeException("user.not_exists");
        }
        User raw = user.get();

        boolean flag = PasswordUtils.verify(raw.getPassword(), raw.getSalt(), password);
        if (!flag) {
            throw new RuntimeException("user.password_not_matcher");
        }

        // The 30-day expiry matches the Duration.ofDays(30) TTL on the Redis key, so the JWT and
        // its credential lapse at about the same time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 30);

        // Start and end of 0 with letters and numbers enabled draw 32 ASCII letters and digits
        // from SecureRandom.
        String credentialId = RandomStringUtils.random(32, 0, 0, true, true, null, new SecureRandom());

        // Each user has one live credential. The users_<guid> hash holds the current id, and a new
        // login deletes the old talvitix_app_credentials_ key, so tokens from earlier logins fail in
        // AuthInterceptor.
        if (!stringRedisTemplate.opsForHash().hasKey(String.format(AppConstants.USER_SESSION_KEY_PREFIX, raw.getGuid()), "credential_id")) {
            stringRedisTemplate.opsForValue().set(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialId), raw.getGuid(), Duration.ofDays(30));
            stringRedisTemplate.opsForHash().put(String.format(AppConstants.USER_SESSION_KEY_PREFIX, raw.getGuid()), "credential_id", credentialId);
        } else {
            // hasKey has just confirmed the credential_id field, so get is expected to return a
            // value before toString.
            String originalCredentialId = stringRedisTemplate.opsForHash().get(String.format(AppConstants.USER_SESSION_KEY_PREFIX, raw.getGuid()),
                    "credential_id")
                    .toString();
            //refresh cache
            stringRedisTemplate.delete(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, originalCredentialId));
            // Deleting the whole hash drops every field in it, not only credential_id, before the
            // new id is written back.
            stringRedisTemplate.delete(String.format(AppConstants.USER_SESSION_KEY_PREFIX, raw.getGuid()));

            stringRedisTemplate.opsForValue().set(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialId), raw.getGuid(), Duration.ofDays(30));
            stringRedisTemplate.opsForHash().put(String.format(AppConstants.USER_SESSION_KEY_PREFIX, raw.getGuid()), "credential_id", credentialId);
        }

        stringRedisTemplate.opsForValue().set(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialId), raw.getGuid(), Duration.ofDays(30));

        return JWT.create()
                .withClaim(AppConstants.JWT_CLAIMS_CREDENTIALS_ID, credentialId)
                .withExpiresAt(calendar.getTime())
                .sign(Algorithm.HMAC512(AppConstants.JWT_SECRET));
    }

    /**
     * Only rows with deleted flag 0 match; a miss throws, so callers never receive null.
     */
    public User getUserByGuid(String guid) {
        Optional<User> user = userService.lambdaQuery()
                .eq(User::getGuid, guid)
                .eq(User::getDeletedFlag, 0)
                .oneOpt();
        if (!user.isPresent()) {
            throw new RuntimeException("user.not_exists");
        }
        return user.get();
    }


    /**
     * The User built here carries only the guid, a modify date and the chosen fields, so
     * updateById writes those and, under MyBatis-Plus's default field strategy, leaves null fields
     * untouched.
     */
    public boolean updateProfile(String guid, UpdateProfileDto updateProfileDto) throws ParseException {
        String nickname = updateProfileDto.getNickname();
        Integer gender = updateProfileDto.getGender();
        String mobile = updateProfileDto.getMobile();
        String profile = updateProfileDto.getProfile();
        String webSite = updateProfileDto.getWebSite();
        String avatar = updateProfileDto.getAvatar();

        User user = new User();
        user.setGuid(guid);
        user.setModifyDate(new Date());
        user.setNickname(nickname);

        // A null or negative gender, e.g. -1, is left unset; mobile and avatar are set only when
        // non-blank, while nickname, profile and website are always copied, even when blank.
        if (null != gender && gender >= 0) {
            user.setGender(gender);
        }
        if (StringUtils.isNotBlank(mobile)) {
            user.setMobile(mobile);
        }
        if (StringUtils.isNotBlank(avatar)) {
            user.setAvatar(avatar);
        }
        if (StringUtils.isBlank(profile)) {
            user.setProfile(profile);
        } else {
            user.setProfile(profile);
        }
        if (StringUtils.isBlank(webSite)) {
            user.setWebSite(webSite);
        } else {
            user.setWebSite(webSite);
        }

        log.info("user:{}", user);

        return userService.updateById(user);
    }


    /**
     * The new password is hashed with the user's existing salt, which stays unchanged, so login's
     * verify against the stored salt still matches; only guid and password are set on the update
     * entity.
     */
    public boolean resetPassword(User user, ResetPasswordDto resetPasswordDto) throws Exception {
        User tmp = new User();
        tmp.setGuid(user.getGuid());
        String password = PasswordUtils.generatorPassword(user.getSalt(), resetPasswordDto.getPassword());
        tmp.setPassword(password);
        return userService.updateById(tmp);
    }

}
