/*
 * MyBatis mapper for document chapters keyed by a string id, with key and example-based writes,
 * counts and listings that take a document id or a parent id, and deletion by document id.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterExample;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DocumentChapterMapper {

    int deleteByPrimaryKey(String id);

    int insert(DocumentChapter record);

    int insertSelective(DocumentChapter record);

    List<DocumentChapter> selectByExampleWithBLOBs(DocumentChapterExample example);

    List<DocumentChapter> selectByExample(DocumentChapterExample example);

    DocumentChapter selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") DocumentChapter record, @Param("example") DocumentChapterExample example);

    int updateByExampleWithBLOBs(@Param("record") DocumentChapter record, @Param("example") DocumentChapterExample example);

    int updateByExample(@Param("record") DocumentChapter record, @Param("example") DocumentChapterExample example);

    int updateByPrimaryKeySelective(DocumentChapter record);

    int updateByPrimaryKeyWithBLOBs(DocumentChapter record);

    int updateByPrimaryKey(DocumentChapter record);

    int getCountByDocumentId(String documentId);

    int getCountByParentId(String parentId);

    /**
     * Binds parentId and documentId by name for a single counting statement.
     */
    int selectCount(@Param("parentId") String parentId, @Param("documentId") String documentId);

    List<DocumentChapter> selectByDocumentId(String documentId);

    /**
     * Returns one chapter, so MyBatis throws if the example matches more than one row.
     */
    DocumentChapter findByExample(DocumentChapterExample example);

    int deleteByDocumentId(String documentId);
}
