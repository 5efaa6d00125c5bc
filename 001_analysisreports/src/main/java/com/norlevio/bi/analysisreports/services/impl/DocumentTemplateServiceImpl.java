/*
 * Saves, deletes and queries document templates on the "ami-bi" data source, cascading deletes to
 * their chapter templates through DocumentChapterTemplateService. Both save variants generate an
 * id with DigitalNumberContext.generate("Key_Guid") when none is given and mark new templates with
 * status 1. They differ in how they treat an id that is present and in what they return.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.DocumentTemplateMapper;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplateExample;
import com.norlevio.bi.analysisreports.services.DocumentChapterTemplateService;
import com.norlevio.bi.analysisreports.services.DocumentTemplateService;
import com.x3platform.data.DataQuery;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文档模板实现
 **/
@Service

public class DocumentTemplateServiceImpl implements DocumentTemplateService {
    @Autowired
    DocumentTemplateMapper mapper;
    @Autowired
    DocumentChapterTemplateService documentChapterTemplateService;

    /**
     * 文档模板保存
     *
     * @param entity 实体
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(DocumentTemplate entity) {
        int affectedRows = -1;
        Date date = new Date();
        // Only null or "" counts as missing here, so a whitespace id such as " " goes to the
        // update branch, whereas saveC treats it as blank and generates a new one.
        if (entity.getId() == null || "".equals(entity.getId())) {
            String basedocumentTemplateId = DigitalNumberContext.generate("Key_Guid");
            entity.setId(basedocumentTemplateId);
            entity.setCreatedDate(date);
            entity.setModifiedDate(date);
            entity.setStatus(1);
            affectedRows = mapper.insert(entity);
        } else {
            entity.setModifiedDate(date);
            // With an id present this always updates, without checking that the row exists; if no
            // row matches, the selective update changes nothing and the returned count is 0.
            affectedRows = mapper.updateByPrimaryKeySelective(entity);
        }
        return affectedRows;
    }

    @Override
    @DataSourceName("ami-bi")
    public String saveC(DocumentTemplate entity) {
        DocumentTemplate documentTemplate = new DocumentTemplate();
        Date date = new Date();
        String basedocumentTemplateId = null;
        if (StringUtils.isBlank(entity.getId())) {
            basedocumentTemplateId = DigitalNumberContext.generate("Key_Guid");
            entity.setId(basedocumentTemplateId);
            entity.setCreatedDate(date);
            entity.setModifiedDate(date);
            entity.setStatus(1);
            mapper.insert(entity);
        } else {
            documentTemplate = mapper.selectByPrimaryKey(entity.getId());
            // Unlike save, a given id that is not yet stored is inserted under that id rather than
            // updated.
            if (documentTemplate == null) {
                entity.setStatus(1);
                entity.setCreatedDate(date);
                entity.setModifiedDate(date);
                mapper.insert(entity);
            } else {
                // An existing template keeps its stored createdDate and status; modifiedDate
                // changes only if the caller set it on the entity.
                mapper.updateByPrimaryKeySelective(entity);
            }
        }
        // Returns the new id only when one was generated; for a caller-supplied id, whether
        // inserted or updated, it returns null.
        return basedocumentTemplateId;
    }

    /**
     * 删除文档模板
     *
     * @param id 主键
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        // The chapter templates under it are removed with the template row.
        for (DocumentChapterTemplate chapterTemplate : documentChapterTemplateService.findByDocumentTemplateId(id)) {
            // Each chapter template found for this template id is deleted one call at a time,
            // before the template row itself.
            documentChapterTemplateService.delete(chapterTemplate.getId());
        }
        int affectedDocumentRows = mapper.deleteByPrimaryKey(id);
        // The count covers the template row only, not the chapters removed above.
        return affectedDocumentRows;

    }

    /**
     * 获取文档模板
     *
     * @param id 主键
     * @return DocumentTemplate
     */
    @Override
    @DataSourceName("ami-bi")
    public DocumentTemplate findOne(String id) {
        return mapper.selectByPrimaryKey(id);
    }

    /**
     * 获取文档模板
     *
     * @param query 查询
     * @return List<DocumentTemplate>
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentTemplate> findAll(DataQuery query) {
        return mapper.findAll(query.getMap());
    }

    /**
     * 获取文档模板
     *
     * @param example 查询
     * @return List<DocumentTemplate>
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentTemplate> find(DocumentTemplateExample example) {
        return mapper.selectByExample(example);
    }

    /**
     * 修改栏目
     *
     * @param categoryId    CategoryId 主键
     * @param categoryIndex CategoryIndex
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int updateCategory(String categoryId, String categoryIndex) {
        return mapper.updateCategory(categoryId, categoryIndex);
    }
}
