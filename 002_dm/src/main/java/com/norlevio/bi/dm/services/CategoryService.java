/*
 * Service contract to save, delete, fetch and list Category records.
 */
package com.norlevio.bi.dm.services;

import com.norlevio.bi.dm.models.Category;
import com.norlevio.bi.dm.models.CategoryExample;

import java.util.List;

public interface CategoryService {

    int save(Category category);

    int delete(String id);

    Category findOne(String id);

    List<Category> findAll(CategoryExample example);
}
