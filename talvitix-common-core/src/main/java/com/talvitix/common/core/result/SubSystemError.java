package com.talvitix.common.core.result;

/**
 * dedicated sub codes and sub messages
 */
public enum SubSystemError implements SubErrorMessage {

  /**
   * email required
   */
  EMAIL_REQUIRE(-130100, "error.email_required"),

  /**
   * password required
   */
  PASSWORD_REQUIRE(-130101, "password.require"),

  /**
   * valid code required
   */
  VALID_CODE_REQUIRE(-130102, "illegal.valid_require"),

  /**
   * postal code required
   */
  POSTAL_REQUIRED(-130103, "illegal.postal_code_required"),

  /**
   * old password required
   */
  OLD_PASSWORD_REQUIRED(-130104, "illegal.old_password_required"),

  /**
   * new password required
   */
  NEW_PASSWORD_REQUIRED(-130105, "illegal.new_password_required"),

  /**
   * password not length valid
   */
  PASSWORD_LENGTH_NOT_VALID(PASSWORD_REQUIRE.subCode, "illegal.password_length_not_matcher"),

  /**
   * valid code length not match constraint
   */
  VALID_CODE_LENGTH_NOT_VALID(VALID_CODE_REQUIRE.subCode, "illegal.valid_code_length_must_6"),

  /**
   * email invalid
   */
  EMAIL_INVALID(EMAIL_REQUIRE.subCode, "error.format_not_pattern"),

  /**
   * password not matcher
   */
  PASSWORD_NOT_MATCHER(PASSWORD_REQUIRE.subCode, "user.password_not_matcher"),

  /**
   * password not valid pattern
   */
  PASSWORD_NOT_VALID(PASSWORD_REQUIRE.subCode, "illegal.password_pattern_not_matcher"),

  /**
   * postal code not match
   */
  POSTAL_NOT_MATCHER(POSTAL_REQUIRED.subCode, "illegal.postal_invalid"),

  /**
   * old password not valid pattern
   */
  OLD_PASSWORD_NOT_VALID(OLD_PASSWORD_REQUIRED.subCode, "illegal.old_password_not_valid"),

  /**
   * new password not valid pattern
   */
  NEW_PASSWORD_NOT_VALID(NEW_PASSWORD_REQUIRED.subCode, "illegal.new_password_not_valid"),

  /**
   * valid code not matcher
   */
  VALID_CODE_NOT_MATCHER(VALID_CODE_REQUIRE.subCode, "illegal.valid_code"),

  /**
   * valid code expiration
   */
  VALID_CODE_EXPIRATION(VALID_CODE_REQUIRE.subCode, "illegal.valid_code_expiration"),

  /**
   * email not exists
   */
  EMAIL_NOT_EXISTS(EMAIL_REQUIRE.subCode, "user.not_exists"),

  /**
   * email has exists
   */
  EMAIL_HAS_EXISTS(EMAIL_REQUIRE.subCode, "error.user_has_exists"),

  /**
   * old password not matcher
   */
  OLD_PASSWORD_NOT_MATCHER(OLD_PASSWORD_REQUIRED.subCode, "error.illegal_origin_password"),

  /**
   * operation credential expiration
   */
  OPERATION_CREDENTIAL_EXPIRATION(-130801, "illegal.operation_credential"),

  /**
   * operation credential illegal
   */
  OPERATION_CREDENTIAL_ILLEGAL(OPERATION_CREDENTIAL_EXPIRATION.subCode, "error.operation_credential"),

  /**
   * place id required
   */
  PLACE_ID_REQUIRED(-130802, "illegal.place_id_require"),

  /**
   * platform not supported
   */
  NOT_SUPPORT_PLATFORM(-130803, "illegal.not_support_platform");

  /**
   * sub code
   */
  private final int subCode;

  /**
   * sub message
   */
  private final String subMessage;

  /**
   * private constructor create sub error value
   *
   * @param subCode    sub result code
   * @param subMessage sub result message
   */
  private SubSystemError(int subCode, String subMessage) {
    // A constant named in another's arguments, such as PASSWORD_REQUIRE, must stay declared above
    // its users. Moving it below is an illegal forward reference and fails to compile.
    this.subCode = subCode;
    // Each message is a key such as "illegal.valid_code", not display text.
    this.subMessage = subMessage;
  }

  /**
   * get sub code {@inheritDoc}
   *
   * @return code type value
   */
  @Override
  public int getSubCode() {
    // Not unique. Constants reuse another constant's code, so EMAIL_INVALID, EMAIL_NOT_EXISTS and
    // EMAIL_HAS_EXISTS all give -130100. The code only names the field group, and the message key
    // tells the cases apart.
    return this.subCode;
  }

  /**
   * get sub message {@inheritDoc}
   *
   * @return {@link String} message type value
   */
  @Override
  public String getSubMessage() {
    // Returns the key as stored, e.g. "error.email_required", unlike SystemError, which stores
    // display text.
    return this.subMessage;
  }
}
