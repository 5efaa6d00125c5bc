/*
 * Plain bean for one view record: a code, a name, a dataViewName, the data source id, the primary
 * object it builds on, status fields and a sort position. Setters store and getters return values
 * unchanged.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 视图: a database view joining a primary object (table or view) with a join object
 */
public class View {
    private String id;

    /**
     * code, name and dataViewName are three separate strings; nothing here ties one to another.
     */
    private String code;

    private String name;

    private String dataViewName;

    private String description;

    /**
     * datasourceId refers to a DataSource id.
     */
    private String datasourceId;

    /**
     * primaryObjectId is only meaningful together with primaryObjectType, which says which kind of
     * object the id belongs to. Both are free strings, unchecked here.
     */
    private String primaryObjectId;

    private String primaryObjectType;

    /**
     * tableType is kept separately from primaryObjectType, and the two are set independently.
     */
    private String tableType;

    /**
     * locking and status are boxed Integers, null until set; unboxing null to int throws
     * NullPointerException. Note that locking is a String in TableMetaData.
     */
    private Integer locking;

    private Integer status;

    /**
     * orderId is text, so as Java strings "10" sorts before "9".
     */
    private String orderId;

    /**
     * flag is a free string, as it is in Table.
     */
    private String flag;

    private String createdBy;

    /**
     * The Dates are mutable and held by reference, so changing one after setting it changes the
     * stored value.
     */
    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataViewName() {
        return dataViewName;
    }

    public void setDataViewName(String dataViewName) {
        this.dataViewName = dataViewName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getPrimaryObjectId() {
        return primaryObjectId;
    }

    public void setPrimaryObjectId(String primaryObjectId) {
        this.primaryObjectId = primaryObjectId;
    }

    public String getPrimaryObjectType() {
        return primaryObjectType;
    }

    public void setPrimaryObjectType(String primaryObjectType) {
        this.primaryObjectType = primaryObjectType;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
