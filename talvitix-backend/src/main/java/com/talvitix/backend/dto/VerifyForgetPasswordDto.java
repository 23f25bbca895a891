/*
 * Request body pairing an email address with a verification code; bean validation requires both, a
 * well-formed address, and a code of exactly six characters.
 */
package com.talvitix.backend.dto;

import java.io.Serializable;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

import lombok.Data;

@Data
public class VerifyForgetPasswordDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "电子邮箱地址不能为空")
    @Email(message = "电子邮箱格式不正确")
    private String email;

    @NotNull(message = "验证码不能为空")
    @Length(min = 6, max = 6, message = "验证码长度不正确")
    private String validCode;

}
