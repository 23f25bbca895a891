/*
 * Serializable holder pairing a sub error code with its message, with Lombok generating accessors,
 * equals, hashCode and toString from both fields.
 */
package com.talvitix.common.core.result;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * sub result object
 */
@EqualsAndHashCode
@ToString
public class SubErrorResult implements Serializable {

  /**
   * Fixed version id, so deserialization compares against this value rather than one computed from
   * the class shape.
   */
  private static final long serialVersionUID = 1L;

  /**
   * sub result code
   */
  @Getter
  @Setter
  private Integer subErrorCode;

  /**
   * sub result message
   */
  @Getter
  @Setter
  private String subErrorMessage;
}
