/*
 * Declares MyBatis data-access operations for chapter templates: delete, count, insert, select and
 * update, keyed by primary key, by document template id, or by an example criteria object. The int
 * results of insert, update and delete calls carry the affected row count that MyBatis reports.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplateExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DocumentChapterTemplateMapper {
    int deleteByPrimaryKey(String id);

    int deleteByDocumentTemplateId(String documentTemplateId);

    int selectCount(@Param("parentId") String parentId, @Param("documentTemplateId") String documentTemplateId);

    int insert(DocumentChapterTemplate record);

    int insertSelective(DocumentChapterTemplate record);

    List<DocumentChapterTemplate> selectByExampleWithBLOBs(DocumentChapterTemplateExample example);

    List<DocumentChapterTemplate> selectByExample(DocumentChapterTemplateExample example);

    /**
     * 获取章节列表
     *
     * @param documentTemplateId
     * @return
     */
    List<DocumentChapterTemplate> selectByDocumentTemplateId(String documentTemplateId);

    DocumentChapterTemplate selectByPrimaryKey(String id);

    /**
     * Selective skips null fields.
     */
    int updateByExampleSelective(@Param("record") DocumentChapterTemplate record, @Param("example") DocumentChapterTemplateExample example);

    /**
     * record and example are named so the statement can take new column values from record while
     * the row filter comes from example.
     */
    int updateByExampleWithBLOBs(@Param("record") DocumentChapterTemplate record, @Param("example") DocumentChapterTemplateExample example);

    int updateByExample(@Param("record") DocumentChapterTemplate record, @Param("example") DocumentChapterTemplateExample example);

    int updateByPrimaryKeySelective(DocumentChapterTemplate record);

    int updateByPrimaryKeyWithBLOBs(DocumentChapterTemplate record);

    int updateByPrimaryKey(DocumentChapterTemplate record);
}
