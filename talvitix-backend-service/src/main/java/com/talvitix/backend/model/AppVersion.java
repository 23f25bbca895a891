package com.talvitix.backend.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 应用版本
 * </p>
 */
@Data
public class AppVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;
    /**
     * 1 或 2
     */
    private Integer platform;
    private String version;
    private Date createdDate;
}
