/*
 * Plain bean for one managed table: a name, a dataTableName, a primary key column name, the owning
 * data source id and several status fields. Every setter stores its argument and every getter
 * returns it unchanged.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 基础数据表
 */
public class Table {
    private String id;

    /**
     * name and dataTableName are separate fields and separate query columns in TableExample, so
     * matching one says nothing about the other.
     */
    private String name;

    private String dataTableName;

    /**
     * dataTablePrimaryKey holds a single string; nothing here splits or checks it.
     */
    private String dataTablePrimaryKey;

    /**
     * datasourceId refers to a DataSource id; TableExample filters on it.
     */
    private String datasourceId;

    private String description;

    private String tableType;

    /**
     * isCreate is a String, while readonly, locking and status are Integer. Flags of a similar
     * kind are therefore compared differently: isCreate with equals, the others as numbers.
     */
    private String isCreate;

    /**
     * The Integer fields are null until set, and unboxing a null one to int throws
     * NullPointerException.
     */
    private Integer readonly;

    private Integer locking;

    private Integer status;

    private String flag;

    private String createdBy;

    /**
     * createdDate and modifiedDate are mutable Date objects held by reference, not copied.
     */
    private Date createdDate;

    private String modifiedBy;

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

    public String getDataTableName() {
        return dataTableName;
    }

    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    public String getDataTablePrimaryKey() {
        return dataTablePrimaryKey;
    }

    public void setDataTablePrimaryKey(String dataTablePrimaryKey) {
        this.dataTablePrimaryKey = dataTablePrimaryKey;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(String isCreate) {
        this.isCreate = isCreate;
    }

    public Integer getReadonly() {
        return readonly;
    }

    public void setReadonly(Integer readonly) {
        this.readonly = readonly;
    }

    public Integer getLocking() {
        return locking;
    }

    public void setLocking(Integer locking) {
        this.locking = locking;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
