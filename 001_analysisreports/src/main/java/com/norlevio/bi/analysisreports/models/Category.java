/*
 * Holds one report category row as six private fields with plain getters and setters. Nothing here
 * checks or converts any value.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.Date;

/**
 * 报告类别: categoryIndex 是以 \ 分隔的完整路径 (最多三级), status 1 启用 / 0 禁用
 */
public class Category {
    private String id;

    private String categoryIndex;

    /**
     * Integer rather than int, so a row read without a status, or a new object not yet given one,
     * holds null instead of 0.
     */
    private Integer status;

    private String orderId;

    /**
     * The date getters and setters hand over the same Date object, so changing a returned Date
     * changes this record too.
     */
    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
