package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.DocumentChapterMapper;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterExample;
import com.norlevio.bi.analysisreports.services.DocumentChapterService;
import com.x3platform.data.DataQuery;
import com.x3platform.data.DataSourceName;
import com.x3platform.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 简介 - 章节
 **/
@Service
public class DocumentChapterServiceImpl implements DocumentChapterService {

    @Autowired
    DocumentChapterMapper documentChapterMapper;

    /**
     * 保存对象
     *
     * @param entity 实体对象
     * @return 受影响的行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(DocumentChapter entity) {
        // The caller must set the id. Only a missing row leads to an insert; an existing one is
        // updated.
        DocumentChapter documentChapter = findOne(entity.getId());
        Date date = new Date();
        String parentId = entity.getParentId();
        String documentId = entity.getDocumentId();
        String getParentOrderId = "";
        String maxOrderId = "";
        int count = -1;

        // 未指定排序号时, 根据父节点及其子节点计算排序号
        if (StringUtil.isNullOrEmpty(entity.getOrderId())) {
            List<DocumentChapter> list = new ArrayList<>();
            // "0-0-0-0" marks a top-level chapter: no parent lookup runs, so the parent prefix
            // stays empty. For any other parentId the parent row must exist, since its orderId is
            // read directly.
            if (!"0-0-0-0".equals(entity.getParentId())) {
                getParentOrderId = documentChapterMapper.selectByPrimaryKey(entity.getParentId()).getOrderId();
                DocumentChapterExample documentChapterExample = new DocumentChapterExample();
                documentChapterExample.createCriteria().andParentIdEqualTo(entity.getParentId());
                list = documentChapterMapper.selectByExample(documentChapterExample);
                if (list.size() > 0) {
                    for (DocumentChapter sibling : list) {
                        // Sibling order numbers compare as strings, so "9" ranks above "10".
                        if (maxOrderId.compareTo(sibling.getOrderId()) < 0) {
                            maxOrderId = sibling.getOrderId();
                        }
                    }
                }
            }
        }
        entity.setModifiedDate(date);
        int affectedRows = 0;
        // Counted on every save, but used only on an insert with no orderId and no sibling order number.
        count = documentChapterMapper.selectCount(parentId, documentId);
        count++;

        if (documentChapter == null) {
            // Example: parent "3" with children "31" and "32" gives "33". Parent "3" with no
            // children and a selectCount of 0 gives "3" + "1" = "31". A top-level chapter with a
            // selectCount of 4 gives "5". The largest sibling must parse as an int, or
            // NumberFormatException is thrown. An orderId the caller supplied is kept.
            if (!StringUtil.isNullOrEmpty(entity.getOrderId())) {
                getParentOrderId = entity.getOrderId();
            } else if (!StringUtil.isNullOrEmpty(maxOrderId)) {
                getParentOrderId = String.valueOf(Integer.parseInt(maxOrderId) + 1);
            } else {
                getParentOrderId = getParentOrderId + count;
            }
            entity.setOrderId(getParentOrderId);
            entity.setCreatedDate(date);
            affectedRows = documentChapterMapper.insertSelective(entity);
        } else {
            // The selective update writes only non-null fields, so the stored orderId is kept
            // unless the entity carries one.
            affectedRows = documentChapterMapper.updateByPrimaryKeySelective(entity);
        }
        return affectedRows;
    }

    /**
     * 删除对象
     *
     * @param id 标识
     * @return 受影响的行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {

        int affectedRows = documentChapterMapper.deleteByPrimaryKey(id);

        return affectedRows;
    }

    /**
     * 根据ID获取对象
     *
     * @param id 标识
     * @return 对象
     */
    @Override
    @DataSourceName("ami-bi")
    public DocumentChapter findOne(String id) {
        return documentChapterMapper.selectByPrimaryKey(id);
    }


    /**
     * 根据父节点获取简介层次(章节)数量
     *
     * @param id 父节点
     * @return int
     */
    @DataSourceName("ami-bi")
    public int getCountByParentId(String id) {
        return documentChapterMapper.getCountByParentId(id);
    }


    /**
     * 查询所有对象
     *
     * @param query 数据集查询对象
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentChapter> findAll(DataQuery query) {
        return null;
    }

    /**
     * 执行查询方法
     *
     * @param example 查询条件
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentChapter> find(DocumentChapterExample example) {
        return documentChapterMapper.selectByExampleWithBLOBs(example);
    }

    /**
     * 根据DocumentId获取简介层次(章节)数量
     *
     * @param documentId
     * @return int
     */
    @Override
    @DataSourceName("ami-bi")
    public int getCount(String documentId) {
        return documentChapterMapper.getCountByDocumentId(documentId);
    }

    /**
     * 执行查询方法
     *
     * @param example 查询条件
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<DocumentChapter> findByExample(DocumentChapterExample example) {
        return documentChapterMapper.selectByExampleWithBLOBs(example);
    }

    /**
     * Inserts without the existence check or order-number computation of save. The caller supplies
     * id and orderId, and modifiedDate is left as given.
     */
    @Override
    @DataSourceName("ami-bi")
    public int insert(DocumentChapter entity) {
        Date date = new Date();
        int affectedRows = -1;
        entity.setCreatedDate(date);
        affectedRows = documentChapterMapper.insert(entity);
        return affectedRows;
    }
}
