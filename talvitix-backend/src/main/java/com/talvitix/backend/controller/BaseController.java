/*
 * Base class for REST controllers that resolves the caller from a JWT in the request header and
 * builds localized results. A token is verified, its credentials-id claim is read, and that id
 * forms a Redis key whose value is the user guid; the guid then loads the user. removeCredential
 * undoes a login by deleting that Redis key and the user session key. Every result helper reads
 * the locale from the current request through RequestContextHolder, so they work only on a thread
 * that is handling a request.
 */
package com.talvitix.backend.controller;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.talvitix.backend.biz.UserServiceBiz;
import com.talvitix.backend.exception.ValidTokenException;
import com.talvitix.backend.model.User;
import com.talvitix.backend.utils.JwtUtils;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.ErrorMessage;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SubErrorMessage;
import com.talvitix.common.core.result.SubErrorResult;
import com.talvitix.common.core.result.SystemError;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private UserServiceBiz userServiceBiz;

    @Resource
    private MessageSource messageSource;

    /**
     * @Description : 获取HttpHeader中的Authorization凭证信息
     * @Param : [request]
     * @Return : java.lang.String
     */
    protected String getToken(HttpServletRequest request) {
        return request.getHeader(AppConstants.TOKEN_HEADER_NAME);
    }

    /**
     * @Description : 获取每个用户的guid,登录验证后获取的用户信息中
     * @Param : [request]
     * @Return : java.lang.String user的唯一guid
     */
    protected String getCurrentUserGuid(HttpServletRequest request) {
        String token = getToken(request);
        if (StringUtils.isBlank(token)) {
            throw new ValidTokenException("缺少凭证");
        }
        // StringUtils.replace removes every occurrence of the prefix, not only a leading one,
        // leaving the bare token for verification.
        token = StringUtils.replace(token, AppConstants.TOKEN_VALUE_PREFIX, "");
        // 校验token签名
        // verify throws on a bad signature, a malformed token or an expired exp claim, so the code
        // below only sees verified tokens.
        DecodedJWT decodedJwt = JwtUtils.verify(token);
        // The credentials id is not the user id; it only names the Redis entry that maps to the
        // user's guid.
        String credentialsId = decodedJwt.getClaims().get(AppConstants.JWT_CLAIMS_CREDENTIALS_ID).asString();
        log.info("解出来的凭证id:{}", credentialsId);
        // 验证redis里面的凭证登录信息
        String guid = stringRedisTemplate.opsForValue().get(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialsId));
        // A valid signature alone is not enough: if the Redis entry has expired or was deleted
        // (for example by removeCredential), the request is rejected here.
        if (StringUtils.isBlank(guid)) {
            throw new RuntimeException("用户登录凭证已过期");
        }
        return guid;
    }

    /**
     * @Description : 根据用户凭证信息提取域用户的具体信息
     * @Param : [request]
     * @Return : 域用户信息
     */
    protected User getCurrentUser(HttpServletRequest request) {
        // 从请求头部中的凭证信息获取用户的唯一的guid
        String guid = getCurrentUserGuid(request);
        if (StringUtils.isBlank(guid)) {
            throw new RuntimeException("用户凭证已过期");
        }
        User user = userServiceBiz.getUserByGuid(guid);
        // A user that is missing or has status 0 is treated as locked.
        if (null == user || 0 == user.getStatus()) {
            throw new RuntimeException("用户已锁定");
        }
        return user;
    }

    /**
     * Logs out the current token by deleting its credential entry and the user's session entry in
     * Redis.
     */
    protected void removeCredential(HttpServletRequest request) {
        DecodedJWT decodedJwt = decodedJWT(request);
        String credentialsId = decodedJwt.getClaims().get(AppConstants.JWT_CLAIMS_CREDENTIALS_ID).asString();
        // The guid must be read before the credential key is deleted, because it is the only
        // source for building the session key below.
        String guid = stringRedisTemplate.opsForValue().get(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialsId));
        // 移除凭证
        stringRedisTemplate.delete(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialsId));
        // 移除 userInfo
        stringRedisTemplate.delete(String.format(AppConstants.USER_SESSION_KEY_PREFIX, guid));

    }

    /**
     * Same header parsing and signature check as getCurrentUserGuid but without the Redis lookup,
     * so removeCredential still works after the credential entry has expired.
     */
    private DecodedJWT decodedJWT(HttpServletRequest request) {
        String token = getToken(request);
        if (StringUtils.isBlank(token)) {
            throw new ValidTokenException("缺少凭证");
        }
        token = StringUtils.replace(token, AppConstants.TOKEN_VALUE_PREFIX, "");

        // 校验token签名
        return JwtUtils.verify(token);
    }

    /**
     * 请求成功
     */
    protected Result<Void> ok() {
        // The success message key is resolved through MessageSource in the request's locale.
        return Result.ok(messageSource, getServletRequest().getLocale(), AppConstants.RESULT_SUCCESS_MESSAGE_KEY);
    }

    protected <T> Result<T> ok(T data) {
        return Result.ok(messageSource, getServletRequest().getLocale(), AppConstants.RESULT_SUCCESS_MESSAGE_KEY, data);
    }

    /**
     * 请求失败
     */
    protected Result<?> failure() {
        return Result.failure(messageSource, getServletRequest().getLocale(), AppConstants.RESULT_FAILURE_MESSAGE_KEY);
    }

    /**
     * Builds the sub error payload from the sub code and the sub message key, which is resolved in
     * the request's locale.
     */
    private SubErrorResult checkFailure(SubErrorMessage subSystemError) {
        // 定制化子错误码
        SubErrorResult errorResult = new SubErrorResult();
        errorResult.setSubErrorCode(subSystemError.getSubCode());
        errorResult.setSubErrorMessage(messageSource.getMessage(subSystemError.getSubMessage(),
                null, getServletRequest().getLocale()));
        return errorResult;
    }

    protected Result<?> check(SubErrorMessage subErrorMessage) {
        SubErrorResult result = checkFailure(subErrorMessage);
        // Each sub error is wrapped in the same outer error, ILLEGAL_ARGUMENTS_PATTERN with the
        // "illegal.missing_arguments" message, so clients tell cases apart by the sub code.
        return Result.failure(SystemError.ILLEGAL_ARGUMENTS_PATTERN, messageSource, getServletRequest().getLocale(), "illegal.missing_arguments", result);
    }

    protected Result<?> failure(ErrorMessage errorMessage, String messageKey) {
        return Result.failure(errorMessage, messageSource, getServletRequest().getLocale(), messageKey);
    }

    /**
     * Resolves the message here and passes only the error's code to Result.customized, so the
     * caller can attach arbitrary errorTips to the failure.
     */
    protected Result<?> failure(ErrorMessage errorMessage, String messageKey, Object errorTips) {
        String message = messageSource.getMessage(messageKey, null, getServletRequest().getLocale());
        return Result.customized(errorMessage.getCode(), message, errorTips);
    }

    protected HttpServletRequest getServletRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so these helpers cannot run from background tasks.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getRequest();
    }


    protected String getMessage(String messageKey) {
        return messageSource.getMessage(messageKey, null, getServletRequest().getLocale());
    }
}
