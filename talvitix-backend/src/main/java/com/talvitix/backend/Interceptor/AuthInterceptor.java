/*
 * Rejects any request whose token header does not lead to an active user. It checks the header's
 * prefix, verifies the JWT, reads its credentials-id claim, looks that id up in Redis to get a
 * user guid, and loads the user through UserServiceBiz. It reads the same Redis credential keys
 * that UserServiceBiz.login writes, so a token passes only while login's key for its credential id
 * still exists.
 */
package com.talvitix.backend.Interceptor;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.talvitix.backend.biz.UserServiceBiz;
import com.talvitix.backend.exception.ValidTokenException;
import com.talvitix.backend.model.User;
import com.talvitix.backend.utils.JwtUtils;
import com.talvitix.common.core.constants.AppConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class AuthInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(AuthInterceptor.class);

    private final StringRedisTemplate stringRedisTemplate;
    private final UserServiceBiz userServiceBiz;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        final String token = request.getHeader(AppConstants.TOKEN_HEADER_NAME);
        final String path = request.getRequestURI();
        log.info("请求路径：{}", path);

        if (StringUtils.isBlank(token)) {
            throw new ValidTokenException("非法访问");
        }

        // The prefix must be checked before it is stripped, so a bare JWT without the prefix is
        // refused here rather than verified.
        if (!StringUtils.startsWith(token, AppConstants.TOKEN_VALUE_PREFIX))
            throw new ValidTokenException("token格式不正确");

        String jwtToken = StringUtils.replace(token, AppConstants.TOKEN_VALUE_PREFIX, "");

        // Every exception raised in this block, including the ValidTokenException for a blank
        // claim and the IllegalArgumentExceptions below, is rethrown as
        // ValidTokenException("非法访问"), so callers see one message whatever step failed.
        try {
            DecodedJWT decodedJwt = JwtUtils.verify(jwtToken);
            // If the token has no such claim, get returns null and asString throws, which the
            // catch turns into the generic failure.
            String credentialsId = decodedJwt.getClaims().get(AppConstants.JWT_CLAIMS_CREDENTIALS_ID).asString();

            if (StringUtils.isBlank(credentialsId)) {
                throw new ValidTokenException("令牌过期");
            }

            // The key has a 30-day TTL set by login, and a later login deletes it, so an expired
            // or replaced credential yields a blank guid here.
            String guid = stringRedisTemplate.opsForValue().get(String.format(AppConstants.APP_CREDENTIALS_ID_REDIS_PREFIX_KEY, credentialsId));
            if (StringUtils.isBlank(guid)) {
                throw new IllegalArgumentException("username不存在");
            }
            User user = userServiceBiz.getUserByGuid(guid);
            // getUserByGuid throws for a missing or deleted user; only status 1, the value
            // registerUser assigns, is accepted.
            if (null == user || user.getStatus() != 1) {
                throw new IllegalArgumentException("用户状态不正常~");
            }
            // The method never returns false; a refusal always arrives as an exception.
            return true;
        } catch (Exception ex) {
            throw new ValidTokenException("非法访问");
        }
    }

    public AuthInterceptor(StringRedisTemplate stringRedisTemplate, UserServiceBiz userServiceBiz) {
        this.stringRedisTemplate = stringRedisTemplate;
        this.userServiceBiz = userServiceBiz;
    }
}
