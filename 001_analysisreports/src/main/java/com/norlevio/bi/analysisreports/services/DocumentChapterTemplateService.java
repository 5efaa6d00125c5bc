package com.norlevio.bi.analysisreports.services;

import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplateExample;

import java.util.List;

public interface DocumentChapterTemplateService {
    /**
     * 保存文档模板章节
     *
     * @param value
     * @return
     */
    int save(DocumentChapterTemplate entity);

    /**
     * 获取唯一值
     *
     * @param id
     * @return
     */
    DocumentChapterTemplate findOne(String id);

    /**
     * 查询数据
     *
     * @param example
     * @return
     */
    List<DocumentChapterTemplate> find(DocumentChapterTemplateExample example);

    /**
     * 保存
     *
     * @param c
     * @return
     */
    int saveC(DocumentChapterTemplate entity);

    /**
     * 获取章节列表
     *
     * @param documentTemplateId
     * @return
     */
    List<DocumentChapterTemplate> findByDocumentTemplateId(String documentTemplateId);

    /**
     * 删除
     *
     * @param id
     * @return
     */
    int delete(String id);
}
