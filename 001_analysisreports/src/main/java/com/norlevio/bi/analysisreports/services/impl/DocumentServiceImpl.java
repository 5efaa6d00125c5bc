/*
 * Saves, deletes and queries Document rows, and on delete also removes the document's chapters
 * through DocumentChapterMapper. save relies on the caller's firstSave flag to choose insert or
 * update instead of checking the table. findAll chooses between the mapper's findAll and findAll1
 * queries from the contents of the query's where map.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.DocumentChapterMapper;
import com.norlevio.bi.analysisreports.mappers.DocumentMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.x3platform.KernelContext;
import com.x3platform.data.DataQuery;
import com.x3platform.data.DataSourceName;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 简介
 **/
@Service("documentService")
public class DocumentServiceImpl implements DocumentService {
    @Autowired
    private DocumentChapterMapper documentChapterMapper;

    @Autowired
    private DocumentMapper documentMapper;

    /**
     * 保存对象
     *
     * @param document  实体对象
     * @param firstSave 是否首次保存
     * @return 受影响的行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(Document document, boolean firstSave) {
        int affectedRows = 0;
        Date date = new Date();
        // Only modifiedDate is stamped, on both insert and update; createdDate is written only if
        // the caller already set it.
        document.setModifiedDate(date);
        if (firstSave) {
            affectedRows = documentMapper.insertSelective(document);
        } else {
            affectedRows = documentMapper.updateByPrimaryKeySelective(document);
        }

        return affectedRows;
    }


    /**
     * 删除对象
     *
     * @param id 标识
     * @return 受影响的简介行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        // 删除目录
        int affectedDocumentChapterRows = documentChapterMapper.deleteByDocumentId(id);
        // 删除简介
        int affectedDocumentRows = documentMapper.deleteByPrimaryKey(id);

        KernelContext.getLog().debug("delete entity id:'" + id + "', affectedDocumentRows:" + affectedDocumentRows + "', affectedDocumentChapterRows:" + affectedDocumentChapterRows);

        // Returns the document row count only; the number of chapters removed appears only in the
        // debug log.
        return affectedDocumentRows;
    }


    /**
     * 根据ID获取对象
     *
     * @param id 标识
     * @return 对象
     */
    @Override
    @DataSourceName("ami-bi")
    public Document findOne(String id) {
        return documentMapper.selectByPrimaryKey(id);
    }

    /**
     * 执行查询方法
     *
     * @param example 查询条件
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<Document> find(DocumentExample example) {
        return documentMapper.selectByExample(example);
    }

    /**
     * 更新栏目
     *
     * @param categoryId
     * @param categoryIndex
     * @return 受影响的行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int updateCategory(String categoryId, String categoryIndex) {
        return documentMapper.updateCategory(categoryId, categoryIndex);
    }


    /**
     * 查询所有对象
     *
     * @param query 数据集查询对象
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<Document> findAll(DataQuery query) {

        // Routing example: a where map of {object_status: "Draft", title: ...} has two entries and
        // is not Published, so it goes to findAll1; {object_status: "Published", title: ...}, or
        // any map with one entry or none, goes to findAll; two entries without object_status go to
        // findAll1.
        int length = query.getWhere().size();
        if (length > 1) {
            if (query.getWhere().containsKey("object_status")) {
                // String.valueOf turns a null status into "null", which is treated as not
                // Published.
                String objectStatus = String.valueOf(query.getWhere().get("object_status"));
                if (!"Published".equals(objectStatus)) {
                    return documentMapper.findAll1(query.getMap());
                } else {
                    return documentMapper.findAll(query.getMap());
                }
            } else {
                return documentMapper.findAll1(query.getMap());
            }
        } else {
            return documentMapper.findAll(query.getMap());
        }
    }
}
