package com.talvitix.common.core.constants;

/**
 * talvitix app global constants
 */
public abstract class AppConstants {

  /**
   * password encoder salt prefix
   */
  public static final String PASSWORD_SALT_PREFIX = "$5$";

  /**
   * valid code redis prefix key
   */
  public static final String VALID_CODE_REDIS_PREFIX_KEY = "valid_%s";

  /**
   * search place redis prefix key
   */
  public static final String PLACE_SEARCH_DETAIL_PREFIX_KEY = "search_place_detail_%s";

  /**
   * application credentials redis prefix key
   */
  public static final String APP_CREDENTIALS_ID_REDIS_PREFIX_KEY = "talvitix_app_credentials_%s";

  /**
   * user info session in redis key
   */
  public static final String USER_SESSION_KEY_PREFIX = "users_%s";

  /**
   * search history key prefix
   */
  public static final String SEARCH_HISTORY_KEY_PREFIX = "search_history_%s";

  /**
   * jwt token header name
   */
  public static final String TOKEN_HEADER_NAME = "Authorization";

  /**
   * jwt token value prefix
   */
  public static final String TOKEN_VALUE_PREFIX = "Bearer ";

  /**
   * jwt secret
   */
  public static final String JWT_SECRET = "<JWT_SECRET>";

  /**
   * jwt claims credential id
   */
  public static final String JWT_CLAIMS_CREDENTIALS_ID = "credential_id";

  /**
   * result success message res name
   */
  public static final String RESULT_SUCCESS_MESSAGE_KEY = "result.success";

  /**
   * result failure message res name
   */
  public static final String RESULT_FAILURE_MESSAGE_KEY = "result.failure";

  /**
   * invalid token message key
   */
  public static final String INVALID_TOKEN_MESSAGE_KEY = "error.invalid_token";

  /**
   * internal exception message key
   */
  public static final String INTERNAL_EXCEPTION_MESSAGE_KEY = "error.internal_exception";

  /**
   * valid code expired
   */
  public static final String INVALID_CODE_EXPIRED_MESSAGE_KEY = "error.valid_code_expired";

  /**
   * password valid pattern regex at least 8 length and at most 16 length char, contain number and letter
   */
  public static final String PASSWORD_VALID_PATTERN = "(?=.*([a-zA-Z].*))(?=.*[0-9].*)[a-zA-Z0-9-*/+.~!@#$%^&*()]{8,16}$";

  /**
   * email regex pattern
   */
  public static final String EMAIL_VALID_PATTERN = "^[a-zA-Z0-9._+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";

  /**
   * postal code pattern
   */
  public static final String POSTAL_CODE_PATTERN = "\\d{5,6}";

  /**
   * password min length
   */
  public static final int MIN_PASSWORD_LENGTH = 8;

  /**
   * password max length
   */
  public static final int MAX_PASSWORD_LENGTH = 16;

  /**
   * max valid code length
   */
  public static final int MAX_VALID_CODE_LENGTH = 6;
}
