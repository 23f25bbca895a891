package com.talvitix.backend.dto;

import java.io.Serializable;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Dto for sending an email.
 * This class contains the email address, scenes, and the old password.
 * The email address must be valid.
 */
@Data
public class SendEmailDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "error.email_required")
    @Email(message = "error.format_not_pattern")
    private String email;

    /**
     * 发送场景, 默认为 1
     */
    private Integer scenes = 1;

    /**
     * 原始密码
     */
    private String oldPassword;
}
