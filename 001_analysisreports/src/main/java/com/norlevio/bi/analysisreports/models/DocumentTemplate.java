/*
 * Holds one report template row: title, category id and index path, status and two timestamps, as
 * plain getters and setters.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.Date;

/**
 * 报告模板: status 1 为可用模板 (findAll 只查询 status 为 1 的模板)
 */
public class DocumentTemplate {
    private String id;

    private String title;

    /**
     * categoryId and categoryIndex are separate fields, and setting one leaves the other as it
     * was.
     */
    private String categoryId;

    private String categoryIndex;

    /**
     * Integer, so an unset status stays null, which is neither 1 nor 0.
     */
    private Integer status;

    /**
     * Dates pass by reference, so changing a returned Date alters this template.
     */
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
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
