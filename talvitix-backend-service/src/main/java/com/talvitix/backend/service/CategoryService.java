/*
 * Service contract for Category entities that adds IService's generic CRUD plus two list lookups
 * with the same names and signatures as the CategoryMapper queries.
 */
package com.talvitix.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.talvitix.backend.model.Category;

import java.util.List;

public interface CategoryService extends IService<Category> {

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
