package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 更新用户信息
 */
@Data
public class UpdateProfileDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nickname;
    private Integer gender;
    private String mobile;
    private String profile;
    private String webSite;
    private String avatar;
}
