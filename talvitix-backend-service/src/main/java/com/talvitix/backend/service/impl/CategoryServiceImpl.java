package com.talvitix.backend.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.talvitix.backend.mapper.CategoryMapper;
import com.talvitix.backend.model.Category;
import com.talvitix.backend.service.CategoryService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 分类 服务实现类
 * </p>
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CategoryServiceImpl extends ServiceImpl<CategoryMapper, Category> implements CategoryService {

    @Override
    public List<Category> findListByEnglish() {
        return getBaseMapper().findListByEnglish();
    }

    @Override
    public List<Category> findList() {
        return getBaseMapper().findList();
    }
}
