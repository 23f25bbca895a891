package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 注册用户
 */
@Data
public class RegisterUserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String email;
    private String password;
    private String validCode;
    private String ip;
}
