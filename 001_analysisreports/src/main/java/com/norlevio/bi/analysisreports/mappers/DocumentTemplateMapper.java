/*
 * MyBatis mapper for document templates, mirroring the document mapper's key, example and
 * map-filtered operations, plus a category update.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplateExample;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface DocumentTemplateMapper {

    int deleteByPrimaryKey(String id);

    int insert(DocumentTemplate record);

    int insertSelective(DocumentTemplate record);

    List<DocumentTemplate> selectByExample(DocumentTemplateExample example);

    DocumentTemplate selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") DocumentTemplate record, @Param("example") DocumentTemplateExample example);

    int updateByExample(@Param("record") DocumentTemplate record, @Param("example") DocumentTemplateExample example);

    int updateByPrimaryKeySelective(DocumentTemplate record);

    int updateByPrimaryKey(DocumentTemplate record);

    List<DocumentTemplate> findAll(Map map);

    /**
     * Both strings are bound by name, and the int return is the affected row count.
     */
    int updateCategory(@Param("categoryId") String categoryId, @Param("categoryIndex") String categoryIndex);
}
