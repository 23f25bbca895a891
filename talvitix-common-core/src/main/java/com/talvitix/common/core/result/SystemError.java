package com.talvitix.common.core.result;

/**
 * system global error message enumeration
 */
public enum SystemError implements ErrorMessage {

  /**
   * success
   */
  SUCCESS(1, "操作成功"),

  /**
   * failure
   */
  FAILURE(0, "操作失败"),

  /**
   * internal exception
   */
  INNER_EXCEPTION(-110000, "服务器内部错误"),

  /**
   * captcha code expiration
   */
  VALID_EXPIRATION(-110001, "验证码已过期"),

  /**
   * token expiration or illegal
   */
  VALID_TOKEN(-120001, "非法访问,缺少访问凭证或您的访问凭证已过期"),

  /**
   * illegal arguments
   */
  ILLEGAL_ARGUMENTS(-130001, "缺少参数"),

  /**
   * illegal parameter pattern
   */
  ILLEGAL_ARGUMENTS_PATTERN(-2, "参数错误");

  /**
   * error code value
   */
  private final int code;

  /**
   * error message value
   */
  private final String message;

  /**
   * private constructor create system result enumeration value
   *
   * @param code    error code
   * @param message error message information
   */
  SystemError(int code, String message) {
    // Codes are 1 for SUCCESS, 0 for FAILURE and negative for every error, so any code below 1
    // means the operation did not succeed.
    this.code = code;
    this.message = message;
  }

  /**
   * get error code
   *
   * @return error code
   */
  @Override
  public int getCode() {
    return this.code;
  }

  /**
   * get error message
   *
   * @return {@link String}
   */
  @Override
  public String getMessage() {
    // Returns fixed Chinese display text, not a message key.
    return this.message;
  }
}
