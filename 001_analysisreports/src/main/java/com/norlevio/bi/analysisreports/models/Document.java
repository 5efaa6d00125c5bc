/*
 * Holds one report row with getters and setters only: title, category id and index path, a
 * template id, numeric and workflow status, push flag, the people tied to the report, and three
 * timestamps.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.Date;

/**
 * 报告: objectStatus 为 Draft / Approving / Published, isPush 为 "true" / "false"
 * (status 用 Integer, 选择性更新时未设置的状态不会被写成 0)
 */
public class Document {
    private String id;

    private String title;

    /**
     * categoryId and categoryIndex are stored side by side, and nothing in this class keeps the
     * two in step when one is set.
     */
    private String categoryId;

    private String categoryIndex;

    private String documentTemplateId;

    private Integer status;

    /**
     * The setter accepts any string, so only callers keep objectStatus to the Draft / Approving /
     * Published values.
     */
    private String objectStatus;

    /**
     * accountName, proofreader and reviewer are held as text. DocumentExample offers like tests on
     * accountName and reviewer.
     */
    private String accountName;

    private String proofreader;

    private String reviewer;

    /**
     * isPush is a String, so tests on it compare text: "true".equals(getIsPush()) works, while a
     * null or "TRUE" value fails that test.
     */
    private String isPush;

    /**
     * The three Date fields are handed in and out by reference, so a caller that changes a
     * returned Date changes this record.
     */
    private Date publishDate;

    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(String categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getDocumentTemplateId() {
        return documentTemplateId;
    }

    public void setDocumentTemplateId(String documentTemplateId) {
        this.documentTemplateId = documentTemplateId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getObjectStatus() {
        return objectStatus;
    }

    public void setObjectStatus(String objectStatus) {
        this.objectStatus = objectStatus;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getProofreader() {
        return proofreader;
    }

    public void setProofreader(String proofreader) {
        this.proofreader = proofreader;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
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
