/*
 * Data-access contract for Category records: insert, fetch, update and delete by string primary
 * key, and list by the criteria held in a CategoryExample.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.Category;
import com.norlevio.bi.dm.models.CategoryExample;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The interface's full name is used as the component name.
 */
@Component("com.norlevio.bi.dm.mappers.CategoryMapper")
public interface CategoryMapper {
    int deleteByPrimaryKey(String id);

    int insert(Category record);

    int insertSelective(Category record);

    List<Category> selectByExample(CategoryExample example);

    Category selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Category record);

    int updateByPrimaryKey(Category record);
}
