/*
 * MyBatis mapper for category records: key-based insert, update and delete, example and filter
 * queries, and lookups by category index, each method bound to a statement of the same name.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.Category;
import com.norlevio.bi.analysisreports.models.CategoryExample;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CategoryMapper  {

    int deleteByPrimaryKey(String id);

    int insert(Category record);

    List<Category> selectByExample(CategoryExample example);

    List<Category> getDataList(@Param(value="name") String name,@Param(value="categoryName") String categoryName,@Param("categoryIndexName") String categoryIndexName);

    Category selectByPrimaryKey(String id);

    int updateByPrimaryKey(Category record);

    /**
     * Single-row result: MyBatis throws if the statement returns more than one row.
     */
    Category findOneByCategoryIndex(String categoryIndex);

    List<Category> findByCategoryIndex(String name);

    List<Category> findAll(Map condition);

    List<String> fetchCategoryIndex(@Param("status") int status);

    List<Category> findAllData();

}
