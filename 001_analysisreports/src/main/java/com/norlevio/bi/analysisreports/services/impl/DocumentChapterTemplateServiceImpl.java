/*
 * Maintains chapter templates, the ordered entries of a document template, on the "ami-bi" data
 * source. save works out an orderId for a chapter that lacks one from its parent's orderId and its
 * siblings, then inserts or updates depending on whether the id is blank or already stored. saveC
 * inserts without any order calculation or existence check, and the remaining methods each pass
 * through to one mapper call.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.DocumentChapterTemplateMapper;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplateExample;
import com.norlevio.bi.analysisreports.services.DocumentChapterTemplateService;
import com.x3platform.data.DataSourceName;
import com.x3platform.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文档模板目录
 **/
@Service
public class DocumentChapterTemplateServiceImpl implements DocumentChapterTemplateService {
    @Autowired
    DocumentChapterTemplateMapper mapper;

    /**
     * 文档模板目录保存
     *
     * @param entity 实体
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(DocumentChapterTemplate entity) {
        int affectedRows = -1;
        Date date = new Date();
        String parentId = entity.getParentId();
        String documentTemplateId = entity.getDocumentTemplateId();
        String getParentOrderId = "";
        String maxOrderId = "";
        // Order numbers are derived only when the caller left orderId empty and the chapter has a
        // real parent; under the root marker "0-0-0-0" both the parent prefix and maxOrderId stay
        // empty.
        if (StringUtil.isNullOrEmpty(entity.getOrderId())) {
            List<DocumentChapterTemplate> list = new ArrayList<>();
            if (!("0-0-0-0".equals(entity.getParentId()))) {
                // The parent must exist, since its orderId is read straight off the returned row.
                DocumentChapterTemplate documentChapterTemplate = mapper.selectByPrimaryKey(entity.getParentId());
                getParentOrderId = documentChapterTemplate.getOrderId();
                DocumentChapterTemplateExample documentChapterTemplateExample = new DocumentChapterTemplateExample();
                DocumentChapterTemplateExample.Criteria criteria = documentChapterTemplateExample.createCriteria();
                criteria.andParentIdEqualTo(entity.getParentId());
                list = mapper.selectByExample(documentChapterTemplateExample);
                if (list.size() > 0) {
                    for (DocumentChapterTemplate sibling : list) {
                        // Keeps the greatest sibling orderId by String.compareTo, starting from
                        // the empty string, which any non-empty orderId exceeds.
                        if (maxOrderId.compareTo(sibling.getOrderId()) < 0) {
                            maxOrderId = sibling.getOrderId();
                        }
                    }
                }
            }
        }
        // Counts rows for this parent and template and adds one; the count is used only when no
        // orderId was supplied and no sibling was found.
        int i = mapper.selectCount(parentId, documentTemplateId);
        i++;
        // Example: parent "2" with children "21" and "22" gives "23". No children and a count of 0
        // gives "2" + "1" = "21". The largest sibling must parse as an int. A caller-supplied
        // orderId is kept.
        if (!StringUtil.isNullOrEmpty(entity.getOrderId())) {
            getParentOrderId = entity.getOrderId();
        } else if (!StringUtil.isNullOrEmpty(maxOrderId)) {
            getParentOrderId = String.valueOf(Integer.parseInt(maxOrderId) + 1);
        } else {
            // A top-level chapter has an empty prefix, so a count of 2 gives "" + 3 = "3".
            getParentOrderId = getParentOrderId + i;
        }
        entity.setModifiedDate(date);
        // A blank id is inserted as given, with the order number above.
        if (StringUtils.isBlank(entity.getId())) {
            entity.setOrderId(getParentOrderId);
            entity.setCreatedDate(date);
            affectedRows = mapper.insert(entity);
        } else {
            // A non-blank id that is not yet stored is inserted under that id with the derived
            // orderId.
            if (mapper.selectByPrimaryKey(entity.getId()) == null) {
                entity.setOrderId(getParentOrderId);
                entity.setCreatedDate(date);
                affectedRows = mapper.insert(entity);
            } else {
                entity.setModifiedDate(date);
                // The derived orderId is not applied on update; because the update is selective,
                // the stored orderId stays as it is unless the entity already carried one.
                affectedRows = mapper.updateByPrimaryKeySelective(entity);
            }
        }
        return affectedRows;
    }

    @Override
    @DataSourceName("ami-bi")
    public int saveC(DocumentChapterTemplate entity) {
        int affectedRows = -1;
        Date date = new Date();
        // Both dates get the same timestamp, and orderId is stored exactly as the entity holds it.
        entity.setCreatedDate(date);
        entity.setModifiedDate(date);
        affectedRows = mapper.insert(entity);
        return affectedRows;
    }

    /**
     * 获取文档模板目录
     *
     * @param id
     * @return DocumentChapterTemplate
     */
    @Override
    @DataSourceName("ami-bi")
    public DocumentChapterTemplate findOne(String id) {
        return mapper.selectByPrimaryKey(id);
    }

    /**
     * 获取文档模板目录
     *
     * @param example 查询条件
     * @return List<DocumentChapterTemplate>
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentChapterTemplate> find(DocumentChapterTemplateExample example) {
        return mapper.selectByExampleWithBLOBs(example);
    }

    /**
     * 依据documentTemplateId获取文档模板目录
     *
     * @param id 文档模板标识
     * @return List<DocumentChapterTemplate>
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentChapterTemplate> findByDocumentTemplateId(String id) {
        return mapper.selectByDocumentTemplateId(id);
    }


    /**
     * 删除文档模板目录
     *
     * @param id
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        return mapper.deleteByPrimaryKey(id);
    }

}
