/*
 * Holds one chapter of a report template, linked to its template by documentTemplateId and to its
 * parent chapter by parentId, with getters and setters only.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.Date;

/**
 * 报告模板章节: parentId 为 "0-0-0-0" 表示顶层章节, content 为大字段 (BLOB),
 * status 为 "1" 表示页面上改动过、待保存的章节
 */
public class DocumentChapterTemplate {
    private String id;

    private String parentId;

    /**
     * DocumentChapterTemplateExample.andDocumentTemplateIdEqualTo matches on this id to fetch all
     * of a template's chapters.
     */
    private String documentTemplateId;

    private String name;

    /**
     * content carries the chapter body as one String.
     */
    private String content;

    private String orderId;

    /**
     * status is a String, so the "1" marker must be compared as text. Null or any other value
     * leaves the chapter unmarked.
     */
    private String status;

    /**
     * Both dates pass by reference, so changing a returned Date changes this record.
     */
    private Date createdDate;

    private Date modifiedDate;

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

    public String getDocumentTemplateId() {
        return documentTemplateId;
    }

    public void setDocumentTemplateId(String documentTemplateId) {
        this.documentTemplateId = documentTemplateId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
