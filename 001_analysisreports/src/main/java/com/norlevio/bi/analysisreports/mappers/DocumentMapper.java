/*
 * MyBatis mapper for document records: key and example-based inserts, updates and deletes, two
 * map-filtered listings, and a category update.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentExample;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DocumentMapper {

    int deleteByPrimaryKey(String id);

    int insert(Document record);

    int insertSelective(Document record);

    List<Document> selectByExample(DocumentExample example);

    Document selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") Document record, @Param("example") DocumentExample example);

    int updateByExample(@Param("record") Document record, @Param("example") DocumentExample example);

    int updateByPrimaryKeySelective(Document record);

    int updateByPrimaryKey(Document record);

    /**
     * The statement reads the condition map's entries by key; findAll and findAll1 bind to
     * separate statements despite sharing a parameter type.
     */
    List<Document> findAll(Map condition);

    List<Document> findAll1(Map condition);

    /**
     * Returns the number of rows the update changed, so zero means nothing was updated.
     */
    int updateCategory(@Param("categoryId")String categoryId, @Param("categoryIndex")String categoryIndex);


}
