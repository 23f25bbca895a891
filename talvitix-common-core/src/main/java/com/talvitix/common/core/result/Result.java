/*
 * Builds the uniform response body of a numeric code, a message and optional data. Every factory
 * goes through customized. The ok variants use the SUCCESS code, and the failure variants take an
 * ErrorMessage's code, FAILURE when none is given. The message is either the ErrorMessage's own
 * text or a MessageSource key resolved for the given locale.
 */
package com.talvitix.common.core.result;

import java.io.Serializable;
import java.util.Locale;

import lombok.Data;

import org.springframework.context.MessageSource;

/**
 * unified response body: a code from {@link SystemError}, a message and optional data
 */
@Data
public class Result<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * result code
   */
  private int code;

  /**
   * result message
   */
  private String message;

  /**
   * result data
   */
  private T data;

  public static <T> Result<T> ok(T data) {
    return customized(SystemError.SUCCESS.getCode(), SystemError.SUCCESS.getMessage(), data);
  }

  /**
   * Resolves key with no arguments; MessageSource.getMessage throws NoSuchMessageException when
   * the key is missing and no default applies.
   */
  public static <T> Result<T> ok(MessageSource messageSource, Locale locale, String key) {
    return ok(messageSource, locale, key, null);
  }

  public static <T> Result<T> ok(MessageSource messageSource, Locale locale, String key, T data) {
    return customized(SystemError.SUCCESS.getCode(), messageSource.getMessage(key, null, locale), data);
  }

  public static <T> Result<T> failure() {
    return failure(SystemError.FAILURE);
  }

  public static <T> Result<T> failure(MessageSource messageSource, Locale locale, String key) {
    return failure(SystemError.FAILURE, messageSource, locale, key);
  }

  /**
   * Uses the ErrorMessage's own message text without localisation, and no data.
   */
  public static <T> Result<T> failure(ErrorMessage errorMessage) {
    return customized(errorMessage.getCode(), errorMessage.getMessage(), null);
  }

  public static <T> Result<T> failure(ErrorMessage errorMessage, MessageSource messageSource, Locale locale,
      String key) {
    return failure(errorMessage, messageSource, locale, key, null);
  }

  /**
   * the code of errorMessage with the message of key resolved for locale
   */
  public static <T> Result<T> failure(ErrorMessage errorMessage, MessageSource messageSource, Locale locale,
      String key, T data) {
    return customized(errorMessage.getCode(), messageSource.getMessage(key, null, locale), data);
  }

  public static <T> Result<T> customized(int code, String message) {
    return customized(code, message, null);
  }

  /**
   * Sets the fields directly, so a null message or null data is kept as is.
   */
  public static <T> Result<T> customized(int code, String message, T data) {
    Result<T> result = new Result<>();
    result.setCode(code);
    result.setMessage(message);
    result.setData(data);
    return result;
  }
}
