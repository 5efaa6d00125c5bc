/*
 * Holds one chapter row of a report, tied to its report by documentId and to its parent chapter by
 * parentId, plus an in-memory children list.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报告章节: parentId 为 "0-0-0-0" 表示顶层章节, content 为大字段 (BLOB);
 * children 不对应表字段, 只在生成 PDF 时挂接子章节
 */
public class DocumentChapter {
    private String id;

    private String parentId;

    private String documentId;

    private String name;

    /**
     * content holds the whole chapter body as one String.
     */
    private String content;

    private String orderId;

    private Date createdDate;

    private Date modifiedDate;

    /**
     * Public and created empty with the object, so it is never null unless reassigned. Nothing
     * here fills it, so a caller adds each child itself, and adding the same chapter twice lists
     * it twice.
     */
    public List<DocumentChapter> children = new ArrayList<DocumentChapter>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
