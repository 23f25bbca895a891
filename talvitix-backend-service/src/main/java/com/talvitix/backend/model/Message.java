package com.talvitix.backend.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 消息
 * </p>
 */
@Data
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_UUID)
    private String guid;
    @TableField("`from`")
    private String from;
    @TableField("`to`")
    private String to;
    /**
     * 1 系统消息
     */
    private Integer messageType;
    private String message;
    /**
     * 0 未读, 1 已读
     */
    private Integer status;
    private Date createdDate;
}
