package com.talvitix.backend.dto;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * Dto for modifying the password.
 * This class contains the old password, the new password, and the validation code.
 * The validation code must be exactly 6 characters long.
 */
@Data
public class ModifyPasswordDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "旧密码不能为空")
    private String oldPassword;

    @NotNull(message = "新密码不能为空")
    private String newPassword;

    @NotNull(message = "验证码不能为空")
    @Size(min = 6, message = "验证长度必须为6位")
    @Size(max = 6, message = "验证码长度必须类6位")
    private String validCode;
}
