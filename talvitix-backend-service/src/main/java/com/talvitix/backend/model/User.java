package com.talvitix.backend.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 用户
 * </p>
 */
@Data
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_UUID)
    private String guid;
    private String email;
    private String nickname;
    private String password;
    private String salt;
    private String ip;
    private Date createdDate;
    private Date modifyDate;
    private Date lastLoginDate;
    /**
     * 1 正常, 0 锁定
     */
    private Integer status;
    private Integer deletedFlag;
    private Integer gender;
    private String mobile;
    private String avatar;
    private String profile;
    private String webSite;

    /**
     * 登录后返回的令牌, 不入库
     */
    @TableField(exist = false)
    private String token;
}
