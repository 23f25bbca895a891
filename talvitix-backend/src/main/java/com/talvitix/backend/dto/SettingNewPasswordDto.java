package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 设置新密码
 */
@Data
public class SettingNewPasswordDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 场景: 1 忘记密码, 2 已登录用户修改密码
     */
    private Integer scenes;

    private String newPassword;

    /**
     * verifyValidCode 或 verifyOldPassword 返回的操作凭证
     */
    private String credentials;
}
