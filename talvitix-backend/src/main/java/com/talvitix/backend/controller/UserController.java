/*
 * Serves the /users HTTP endpoints for account registration, login, profile reads and updates,
 * password changes and logout. Each endpoint runs its checks in a fixed order and returns the
 * first failing SubSystemError through check(). Redis is the state shared between requests.
 * Emailed verification codes live under VALID_CODE_REDIS_PREFIX_KEY formatted with the email.
 * Operation credentials live as hashes under "forget:verify:password:<uuid>" holding email and
 * guid for 15 minutes. To change a password, a client first obtains a credential from
 * verifyValidCode (forgotten password) or verifyOldPassword (logged in), then spends it on
 * settingNewPassword.
 */
package com.talvitix.backend.controller;

import cn.hutool.core.lang.generator.UUIDGenerator;
import cn.hutool.core.util.ReUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.talvitix.backend.biz.UserServiceBiz;
import com.talvitix.backend.dto.LoginDto;
import com.talvitix.backend.dto.OperationCodeInfo;
import com.talvitix.backend.dto.RegisterUserDto;
import com.talvitix.backend.dto.ResetPasswordDto;
import com.talvitix.backend.dto.SettingNewPasswordDto;
import com.talvitix.backend.dto.UpdateProfileDto;
import com.talvitix.backend.dto.VerifyForgetPasswordDto;
import com.talvitix.backend.exception.ValidTokenException;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.UserService;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubSystemError;
import com.talvitix.common.core.result.SystemError;
import com.talvitix.common.core.util.PasswordUtils;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Relies on BaseController for check, ok, failure, getCurrentUser, getCurrentUserGuid and
 * removeCredential, so every response is wrapped in a Result.
 */
@RestController
@RequestMapping("/users")
public class UserController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    /**
     * Business layer for the multi-step operations: registration, issuing a login token, profile
     * update and password reset.
     */
    @Resource
    private UserServiceBiz userServiceBiz;

    /**
     * MyBatis-Plus service used directly for lambda queries and for partial updates by id.
     */
    @Resource
    private UserService userService;

    /**
     * Holds both the verification codes (plain string values) and the operation-credential hashes
     * read and written below.
     */
    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 注册接口
     *
     * @param registerUserDto
     * @param request
     * @return
     */
    @PostMapping(value = "/register")
    public Result<?> register(@RequestBody RegisterUserDto registerUserDto, HttpServletRequest request) throws Exception {
        log.info("请求参数：{}", registerUserDto);
        if (null == registerUserDto) {
            throw new IllegalArgumentException("");
        }
        // Checks run in this order: email present, well formed and not yet registered, then
        // password present, in length range and matching the pattern, then a code of exact length
        // that equals the stored one.
        String email = registerUserDto.getEmail();
        String password = registerUserDto.getPassword();
        String validCode = registerUserDto.getValidCode();
        if (StringUtils.isBlank(email)) {
           return check(SubSystemError.EMAIL_REQUIRE);
        }
        // 校验邮箱格式
        if (!ReUtil.isMatch(AppConstants.EMAIL_VALID_PATTERN, email)) {
            return check(SubSystemError.EMAIL_INVALID);
        }
        // 检查邮箱是否被注册
        int count = userService.lambdaQuery()
            .eq(User::getEmail, email)
            .eq(User::getDeletedFlag, 0)
            .count();
        if (count > 0) {
            return check(SubSystemError.EMAIL_HAS_EXISTS);
        }
        if (StringUtils.isBlank(password)) {
            return check(SubSystemError.PASSWORD_REQUIRE);
        }
        // Both bounds are inclusive: a password exactly MIN_PASSWORD_LENGTH or MAX_PASSWORD_LENGTH
        // long passes.
        if (StringUtils.length(password) < AppConstants.MIN_PASSWORD_LENGTH || StringUtils.length(password) > AppConstants.MAX_PASSWORD_LENGTH) {
            return check(SubSystemError.PASSWORD_LENGTH_NOT_VALID);
        }
        // 校验密码规则
        if (!ReUtil.isMatch(AppConstants.PASSWORD_VALID_PATTERN, password)) {
            return check(SubSystemError.PASSWORD_NOT_VALID);
        }
        if (StringUtils.isBlank(validCode)) {
            return check(SubSystemError.VALID_CODE_REQUIRE);
        }
        if (StringUtils.length(validCode) != AppConstants.MAX_VALID_CODE_LENGTH) {
            return check(SubSystemError.VALID_CODE_LENGTH_NOT_VALID);
        }
        // A blank result means the code expired or was never issued for this email, which is
        // reported before any mismatch.
        String originValidCode = stringRedisTemplate.opsForValue().get(String.format(AppConstants.VALID_CODE_REDIS_PREFIX_KEY, registerUserDto.getEmail()));
        // 校验验证码是否过期或者为空
        if (StringUtils.isBlank(originValidCode)) {
            return check(SubSystemError.VALID_CODE_EXPIRATION);
        }
        // 校验验证码是否匹配
        if (!StringUtils.equals(originValidCode, validCode)) {
            return check(SubSystemError.VALID_CODE_NOT_MATCHER);
        }
        // 注册用户
        log.info("请求参数：{}", registerUserDto);
        // The client IP is put on the DTO so the business layer receives it with the registration
        // data.
        registerUserDto.setIp(ServletUtil.getClientIP(request));
        boolean flag = userServiceBiz.registerUser(registerUserDto);
        if (flag) {
            return ok();
        }
        return failure();
    }

    /**
     * 登录接口
     *
     * @param loginDto
     * @param request
     * @return
     */
    @PostMapping("/login")
    public Result<?> login(@RequestBody LoginDto loginDto, HttpServletRequest request) throws Exception {
        if (null == loginDto) {
            throw new IllegalArgumentException("illegal.arguments");
        }
        String email = loginDto.getEmail();
        String password = loginDto.getPassword();
        if (StringUtils.isBlank(email)) {
            return check(SubSystemError.EMAIL_REQUIRE);
        }
        // 校验邮箱格式
        if (!ReUtil.isMatch(AppConstants.EMAIL_VALID_PATTERN, email)) {
            return check(SubSystemError.EMAIL_INVALID);
        }
        // 检查邮箱是否被注册
        int count = userService.lambdaQuery()
            .eq(User::getEmail, email)
            .eq(User::getStatus, 1)
            .eq(User::getDeletedFlag, 0)
            .count();
        if (0 == count) {
            return check(SubSystemError.EMAIL_NOT_EXISTS);
        }
        if (StringUtils.isBlank(password)) {
            return check(SubSystemError.PASSWORD_REQUIRE);
        }
        if (StringUtils.length(password) < AppConstants.MIN_PASSWORD_LENGTH || StringUtils.length(password) > AppConstants.MAX_PASSWORD_LENGTH) {
            return check(SubSystemError.PASSWORD_LENGTH_NOT_VALID);
        }
        // 校验密码规则
        if (!ReUtil.isMatch(AppConstants.PASSWORD_VALID_PATTERN, password)) {
            return check(SubSystemError.PASSWORD_NOT_VALID);
        }
        // 校验密码是否匹配
        User user = userService.lambdaQuery()
            .eq(User::getEmail, email)
            .eq(User::getDeletedFlag, 0)
            .eq(User::getStatus, 1)
            .one();
        if (null == user) {
            return check(SubSystemError.EMAIL_NOT_EXISTS);
        }
        // The candidate password is checked against the stored hash using this user's salt.
        boolean flag = PasswordUtils.verify(user.getPassword(), user.getSalt(), password);
        if (!flag) {
            return check(SubSystemError.PASSWORD_NOT_MATCHER);
        }
        log.info("请求参数：{}", loginDto);
        // The token is issued from the raw request email and password, then attached to the loaded
        // user so the response carries both.
        String token = userServiceBiz.login(loginDto.getEmail(), loginDto.getPassword());
        user.setToken(token);
        return ok(user);
    }

    /**
     * 获取用户信息
     *
     * @param request
     * @return
     */
    @GetMapping("/profile")
    public Result<User> profiles(HttpServletRequest request) {
        // A missing current user becomes a RuntimeException with the message key
        // "user.not_exists", not a Result error code.
        User user = getCurrentUser(request);
        if (null == user) {
            throw new RuntimeException("user.not_exists");
        }
        return ok(user);
    }

    /**
     * 更新用户信息
     *
     * @param profileDto
     * @param request
     * @return
     */
    @PutMapping("/updateProfile")
    public Result<?> updateProfile(@Valid @RequestBody UpdateProfileDto profileDto, HttpServletRequest request) throws Exception {
        String guid = getCurrentUserGuid(request);
        log.info("请求参数：{}", profileDto);
        // The profile text may be at most 135 characters: 135 passes and 136 throws. A null or
        // blank profile skips the check.
        int allowMaxProfileLength = 135;
        if (StringUtils.isNotBlank(profileDto.getProfile()) && StringUtils.length(profileDto.getProfile()) > allowMaxProfileLength) {
            throw new IllegalArgumentException("");
        }
        boolean flag = userServiceBiz.updateProfile(guid, profileDto);
        if (flag) {
            return ok();
        }
        return failure();
    }

    /**
     * 重置密码
     *
     * @param resetPasswordDto 密码信息
     * @param request          请求对象
     * @return 执行结果
     */
    @PutMapping("/resetPassword")
    public Result<?> resetPassword(ResetPasswordDto resetPasswordDto, HttpServletRequest request) throws Exception {
        // Requires a logged-in user; otherwise the invalid-token key is thrown as
        // ValidTokenException.
        User user = getCurrentUser(request);
        if (null == user) {
            throw new ValidTokenException(AppConstants.INVALID_TOKEN_MESSAGE_KEY);
        }
        if (null == resetPasswordDto) {
            return failure(SystemError.ILLEGAL_ARGUMENTS, "illegal.missing_arguments");
        }
        String password = resetPasswordDto.getPassword();
        if (StringUtils.isBlank(password)) {
            return check(SubSystemError.PASSWORD_REQUIRE);
        }
        if (StringUtils.length(password) < AppConstants.MIN_PASSWORD_LENGTH || StringUtils.length(password) > AppConstants.MAX_PASSWORD_LENGTH) {
            return check(SubSystemError.PASSWORD_LENGTH_NOT_VALID);
        }
        // 校验密码规则
        if (!ReUtil.isMatch(AppConstants.PASSWORD_VALID_PATTERN, password)) {
            return check(SubSystemError.PASSWORD_NOT_VALID);
        }
        // After a successful reset the current login credential is removed, so the caller has to
        // log in again.
        boolean flag = userServiceBiz.resetPassword(user, resetPasswordDto);
        if (flag) {
            removeCredential(request);
            return ok();
        }
        return failure();
    }

    /**
     * The scenes value selects the flow. 1 is a forgotten password, where the user comes from the
     * credential hash. 2 is a logged-in change, where the credential must belong to the current
     * user. With any other value no user is loaded and the call ends in failure.
     */
    @PutMapping("/settingNewPassword")
    public Result<?> updatePassword(@RequestBody SettingNewPasswordDto settingNewPasswordDto, HttpServletRequest request) throws Exception {
        int scenes = settingNewPasswordDto.getScenes();
        User user = null;
        // 场景 2：已登录用户修改密码
        if (2 == scenes) {
            user = getCurrentUser(request);
            if (null == user) {
                return failure(SystemError.VALID_TOKEN, AppConstants.INVALID_TOKEN_MESSAGE_KEY);
            }
        }
        if (null == settingNewPasswordDto) {
            return failure(SystemError.ILLEGAL_ARGUMENTS, "illegal.missing_arguments");
        }
        // 获取新密码
        String newPassword = settingNewPasswordDto.getNewPassword();
        String credentials = settingNewPasswordDto.getCredentials();
        if (StringUtils.isBlank(newPassword)) {
            return check(SubSystemError.NEW_PASSWORD_REQUIRED);
        }
        // 校验密码规则
        if (!ReUtil.isMatch(AppConstants.PASSWORD_VALID_PATTERN, newPassword)) {
            return check(SubSystemError.NEW_PASSWORD_NOT_VALID);
        }
        // hasKey returns a Boolean that may be null, and Boolean.TRUE.equals treats null as
        // absent.
        boolean flag = Boolean.TRUE.equals(stringRedisTemplate.hasKey(String.format("forget:verify:password:%s", credentials)));
        if (!flag) {
            return check(SubSystemError.OPERATION_CREDENTIAL_ILLEGAL);
        }
        // 场景 2：操作凭证须属于当前登录用户
        if (2 == scenes && !StringUtils.equals(user.getGuid(), String.valueOf(stringRedisTemplate.opsForHash().get(String.format("forget:verify:password:%s", credentials), "guid")))) {
            return check(SubSystemError.OPERATION_CREDENTIAL_ILLEGAL);
        }
        // 场景 1：忘记密码，用户取自操作凭证
        if (1 == scenes) {
            // The guid stored by verifyValidCode identifies the account whose password is being
            // replaced.
            String guid = String.valueOf(stringRedisTemplate.opsForHash().get(String.format("forget:verify:password:%s", credentials), "guid"));
            user = userService.getById(guid);
            if (null == user) {
                return check(SubSystemError.EMAIL_NOT_EXISTS);
            }
        }
        if (null != user) {
            // The new password is hashed with the user's existing salt, so the salt column is left
            // unchanged.
            newPassword = PasswordUtils.generatorPassword(user.getSalt(), newPassword);
            // A fresh entity holding only guid, new password, modify date and gender is passed to
            // updateById, rather than the loaded user.
            User tmp = new User();
            tmp.setGuid(user.getGuid());
            tmp.setPassword(newPassword);
            tmp.setModifyDate(new Date());
            tmp.setGender(user.getGender());
            flag = userService.updateById(tmp);
            if (flag) {
                // Only the logged-in scene drops the session credential, since in scene 1 the
                // caller is not logged in.
                if (2 == scenes) {
                    removeCredential(request);
                }
                // The operation credential is deleted after any successful update, so it can be
                // spent once.
                stringRedisTemplate.delete(String.format("forget:verify:password:%s", credentials));
                return ok();
            }
            return failure();
        }
        return failure();
    }

    /**
     * 验证忘记密码验证码信息。
     *
     * @param verifyForgetPasswordDto 校验信息
     * @param request                 请求对象
     * @return 校验结果
     */
    @PostMapping("/verifyForgetPassword")
    public Result<?> verifyForgetPassword(@Valid @RequestBody VerifyForgetPasswordDto verifyForgetPasswordDto, HttpServletRequest request) {
        String email = verifyForgetPasswordDto.getEmail();
        String validCode = verifyForgetPasswordDto.getValidCode();
        // The submitted code is compared with the code stored for this email, and the stored code
        // is left in Redis.
        String code = stringRedisTemplate.opsForValue().get(String.format(AppConstants.VALID_CODE_REDIS_PREFIX_KEY, email));
        if (!StringUtils.equals(validCode, code)) {
            throw new IllegalArgumentException("illegal.valid_require");
        }
        // Counts any row with this email regardless of status or deletedFlag.
        int count = userService.lambdaQuery().eq(User::getEmail, email).count();
        if (count <= 0) {
            throw new IllegalArgumentException("user.not_exists");
        }
        // Success only confirms the code and the email; no operation credential is issued here.
        return ok();
    }

    /**
     * 验证码校验接口
     *
     * @param validCode 验证码
     * @param email     邮箱
     * @return 校验结果
     */
    @GetMapping("/verifyValidCode")
    public Result<?> verifyValidCode(String validCode, String email, HttpServletRequest request) {
        // The email is validated first, then the code's presence and exact length, before touching
        // the database or Redis.
        if (StringUtils.isBlank(email)) {
            return check(SubSystemError.EMAIL_REQUIRE);
        }
        // 校验邮箱格式
        if (!ReUtil.isMatch(AppConstants.EMAIL_VALID_PATTERN, email)) {
            return check(SubSystemError.EMAIL_INVALID);
        }
        if (StringUtils.isBlank(validCode)) {
            return check(SubSystemError.VALID_CODE_REQUIRE);
        }
        if (StringUtils.length(validCode) != AppConstants.MAX_VALID_CODE_LENGTH) {
            return check(SubSystemError.VALID_CODE_LENGTH_NOT_VALID);
        }
        // Empty unless exactly one active, non-deleted account has this email; that account's guid
        // goes into the credential.
        Optional<User> user = userService.lambdaQuery()
            .eq(User::getEmail, email).eq(User::getStatus, 1)
            .eq(User::getDeletedFlag, 0)
            .oneOpt();
        if (!user.isPresent()) {
            return check(SubSystemError.EMAIL_NOT_EXISTS);
        }
        if (StringUtils.isBlank(validCode)) {
            return check(SubSystemError.VALID_CODE_REQUIRE);
        }
        // A blank value means the code expired or was never sent, which is checked before the
        // match.
        String code = stringRedisTemplate.opsForValue().get(String.format(AppConstants.VALID_CODE_REDIS_PREFIX_KEY, email));
        // 校验验证码是否过期或者为空
        if (StringUtils.isBlank(code)) {
            return check(SubSystemError.VALID_CODE_EXPIRATION);
        }
        if (!StringUtils.equals(code, validCode)) {
            return check(SubSystemError.VALID_CODE_NOT_MATCHER);
        }
        // 删除验证码
        stringRedisTemplate.delete(String.format(AppConstants.VALID_CODE_REDIS_PREFIX_KEY, email));
        // 返回后续操作凭证
        String randomCode = new UUIDGenerator().next();
        OperationCodeInfo operationCodeInfo = new OperationCodeInfo();
        operationCodeInfo.setOperationCode(randomCode);
        // The hash stores email and guid. settingNewPassword reads only the guid field.
        stringRedisTemplate.opsForHash().put(String.format("forget:verify:password:%s", randomCode), "email", email);
        stringRedisTemplate.opsForHash().put(String.format("forget:verify:password:%s", randomCode), "guid", user.get().getGuid());
        // 设置Key过期时间
        stringRedisTemplate.expire(String.format("forget:verify:password:%s", randomCode), 15L, TimeUnit.MINUTES);
        return ok(operationCodeInfo);
    }

    /**
     * 校验旧密码。
     *
     * @param oldPassword 旧密码
     * @return 校验结果
     */
    @GetMapping("/verifyOldPassword")
    public Result<?> verifyOldPassword(String oldPassword, HttpServletRequest request) {
        // The current user supplies the stored hash and salt for the old-password check.
        User user = getCurrentUser(request);
        if (StringUtils.isBlank(oldPassword)) {
            return check(SubSystemError.OLD_PASSWORD_REQUIRED);
        }
        // 校验密码规则
        if (!ReUtil.isMatch(AppConstants.PASSWORD_VALID_PATTERN, oldPassword)) {
            return check(SubSystemError.OLD_PASSWORD_NOT_VALID);
        }
        // The old password must match before any credential is issued, so scene 2 of
        // settingNewPassword needs knowledge of the current password.
        boolean flag = PasswordUtils.verify(user.getPassword(), user.getSalt(), oldPassword);
        if (!flag) {
            return check(SubSystemError.OLD_PASSWORD_NOT_MATCHER);
        }
        // 返回后续操作凭证
        String randomCode = new UUIDGenerator().next();
        OperationCodeInfo operationCodeInfo = new OperationCodeInfo();
        operationCodeInfo.setOperationCode(randomCode);
        stringRedisTemplate.opsForHash().put(String.format("forget:verify:password:%s", randomCode), "email", user.getEmail());
        stringRedisTemplate.opsForHash().put(String.format("forget:verify:password:%s", randomCode), "guid", user.getGuid());
        // 设置Key过期时间
        stringRedisTemplate.expire(String.format("forget:verify:password:%s", randomCode), 15L, TimeUnit.MINUTES);
        return ok(operationCodeInfo);
    }

    /**
     * 退出登录。
     * @param request 请求对象
     * @return Result<?>
     */
    @PostMapping("/logout")
    public Result<?> logout(HttpServletRequest request) {
        // Logout writes a partial update for the current user before dropping the session
        // credential.
        User user = getCurrentUser(request);
        User tmp = new User();
        tmp.setGuid(user.getGuid());
        // 记录最后一次上线时间
        tmp.setLastLoginDate(new Date());
        tmp.setModifyDate(new Date());
        boolean result = userService.updateById(tmp);
        if (result) {
            // The credential is removed only if the database update succeeded; otherwise failure
            // is returned and the session stays.
            removeCredential(request);
            return ok();
        }
        return failure();
    }

}
