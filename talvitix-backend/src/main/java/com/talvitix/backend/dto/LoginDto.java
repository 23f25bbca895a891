package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录
 */
@Data
public class LoginDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String email;
    private String password;
}
