/*
 * Turns any exception thrown by a controller into a Result body sent with HTTP 200, so clients
 * read the error from the body's code and message rather than from the status. Token expiry and
 * token failures map to fixed system errors, bean-validation failures become a per-field list of
 * localized messages, and everything else is localized from the exception message. Message lookups
 * use the current request's locale through the injected MessageSource and request.
 */
package com.talvitix.backend.controller;

import com.talvitix.backend.exception.ValidExpiredException;
import com.talvitix.backend.exception.ValidTokenException;
import com.talvitix.common.core.constants.AppConstants;
import com.talvitix.common.core.result.Result;
import com.talvitix.common.core.result.SystemError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandle {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandle.class);

    @Resource
    private MessageSource messageSource;
    @Resource
    private HttpServletRequest request;

    /**
     * The checks run in order: the two token exceptions, then validation errors. Any type not
     * matched falls through to the generic branch at the end.
     */
    @ExceptionHandler({Exception.class})
    @ResponseStatus(HttpStatus.OK)
    public Result<?> handleGlobalException(Exception ex) {
        log.error("出错了：{}", ex.getMessage());
        log.info("异常类：{}", ex.getClass());
        ex.printStackTrace();
        if (ex instanceof ValidExpiredException) {
            return Result.failure(SystemError.VALID_EXPIRATION);
        }

        if (ex instanceof ValidTokenException) {
            return Result.failure(SystemError.VALID_TOKEN, messageSource, request.getLocale(),AppConstants.INVALID_TOKEN_MESSAGE_KEY);
        }

        if (ex instanceof MethodArgumentNotValidException) {
            MethodArgumentNotValidException exception = (MethodArgumentNotValidException) ex;
            List<FieldError> fieldErrors = exception.getBindingResult().getFieldErrors();
            List<Map<String, String>> errorMessages = new ArrayList<>(fieldErrors.size());
            for (FieldError fieldError : fieldErrors) {
                log.info("{} - {} = {}", fieldError.getField(), fieldError.getDefaultMessage(), fieldError.getRejectedValue());
                // Each field's default message is used as a message key and translated, giving one
                // single-entry map per field, e.g. [{"email": translated text}].
                errorMessages.add(Collections.singletonMap(fieldError.getField(), messageSource.getMessage(fieldError.getDefaultMessage(), null, request.getLocale())));
            }

            String errorMessage = messageSource.getMessage("illegal.missing_arguments", null, request.getLocale());
            return Result.customized(SystemError.ILLEGAL_ARGUMENTS_PATTERN.getCode(), errorMessage, errorMessages);
        }

        // The exception message itself is treated as a message key, which is why controllers throw
        // IllegalArgumentException with keys; a null message falls back to the internal-exception
        // key.
        String message = messageSource.getMessage(StringUtils.defaultString(ex.getMessage(), AppConstants.INTERNAL_EXCEPTION_MESSAGE_KEY), null, request.getLocale());
        return Result.customized(SystemError.ILLEGAL_ARGUMENTS.getCode(), message);
    }
}
