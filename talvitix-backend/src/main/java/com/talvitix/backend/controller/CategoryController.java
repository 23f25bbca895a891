/*
 * Serves the category list and picks the Chinese or English list from the request's locale.
 */
package com.talvitix.backend.controller;

import com.talvitix.backend.model.Category;
import com.talvitix.backend.service.CategoryService;
import com.talvitix.common.core.result.Result;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description : 分类模块
 */
@RestController
@RequestMapping("/category")
public class CategoryController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(CategoryController.class);

    @Resource
    private CategoryService categoryService;

    @GetMapping(value = "/list")
    public Result<List<Category>> findCategoryList(HttpServletRequest request) {
        // Locale.toString gives language plus country, so for example "zh_CN" is produced for
        // simplified Chinese.
        String locale = request.getLocale().toString();
        log.info("locale:{}", locale);
        List<Category> categories = null;
        String chinaLocale = "zh_CN";
        // Only an exact "zh_CN" gets the Chinese list; "zh_TW", a bare "zh" or "en_US" all get the
        // English list.
        if (chinaLocale.equals(locale)) {
            categories = categoryService.findList();
        } else {
            categories = categoryService.findListByEnglish();
        }
        return ok(categories);
    }

}
