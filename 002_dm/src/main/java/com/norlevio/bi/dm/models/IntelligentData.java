/*
 * Plain bean for one intelligent data item. Each setter stores its argument and each getter
 * returns it unchanged. The JSON in options is never parsed here.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 智能数据: dataType 1 time, 2 value, 3 formula, 5 graphic; options holds the settings as JSON (the large-object column)
 */
public class IntelligentData {
    private String id;

    private String name;

    /**
     * dataType is a string, so its codes compare as text: "1" equals "1", but not " 1" and not the
     * Integer 1.
     */
    private String dataType;

    /**
     * options may be null or any text; nothing here checks that it is valid JSON.
     */
    private String options;

    private String categoryId;

    /**
     * categoryName sits beside categoryId. The two are set separately, and nothing here keeps them
     * in step.
     */
    private String categoryName;

    private String createdBy;

    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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
