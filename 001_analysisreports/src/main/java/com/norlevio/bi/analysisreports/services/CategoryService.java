/*
 * Declares storage and lookup of report categories. Save and delete work by primary key, and
 * categories can be found by key, by category index, by DataQuery or by example, or listed
 * filtered by name fields.
 */
package com.norlevio.bi.analysisreports.services;

import com.norlevio.bi.analysisreports.models.Category;
import com.norlevio.bi.analysisreports.models.CategoryExample;
import com.x3platform.categoryindexes.CategoryIndex;
import com.x3platform.data.DataQuery;

import java.util.List;

/**
 * Category persistence and lookups.
 */
public interface CategoryService {
    int save(Category category);

    int delete(String primaryKey);

    Category findOne(String primaryKey);

    Category findOneByCategoryIndex(String categoryIndex);

    List<Category> findAll(DataQuery query);

    List<Category> findAllByExample(CategoryExample example);

    /**
     * 获取分类列表
     *
     * @param name
     * @return
     */
    List<Category> getDataList(String name, String categoryName, String categoryIndexName);

    /**
     * 获取分类索引
     *
     * @param status
     * @return
     */
    CategoryIndex fetchCategoryIndex(int status);

    /**
     * 获取分类列表
     *
     * @return
     */
    List<Category> fetchCategory();

    /**
     * Returns a list for a category index value, whereas findOneByCategoryIndex yields at most one
     * category.
     */
    List<Category> findByCategoryIndex(String categoryIndex);
}
