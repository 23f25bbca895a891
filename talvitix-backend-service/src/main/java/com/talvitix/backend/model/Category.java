package com.talvitix.backend.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 分类
 * </p>
 */
@Data
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;
    /**
     * 名称, 按语言取中文或英文
     */
    private String name;
    /**
     * 搜索时的地点类型
     */
    private String typeId;
}
