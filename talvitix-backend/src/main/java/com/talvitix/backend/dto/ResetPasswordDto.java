package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 重置密码
 */
@Data
public class ResetPasswordDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String password;
}
