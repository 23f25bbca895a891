/*
 * MyBatis-Plus mapper for Category rows that inherits BaseMapper CRUD and adds two unannotated
 * list queries, so their SQL must come from a MyBatis mapping.
 */
package com.talvitix.backend.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.talvitix.backend.model.Category;

import java.util.List;

public interface CategoryMapper extends BaseMapper<Category> {

    /**
      * 查询所有分类
      * @return java.util.List<com.talvitix.backend.model.Category>
      */
    List<Category> findListByEnglish();

    /**
      * 查询所有分类
      * @return java.util.List<com.talvitix.backend.model.Category>
      */
    List<Category> findList();
}
