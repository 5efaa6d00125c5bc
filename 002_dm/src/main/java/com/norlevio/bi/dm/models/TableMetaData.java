/*
 * Plain bean tied to a Table by tableId. It holds a field name, a data column name, a type and
 * length, several flags and a sort position. Setters store and getters return values unchanged.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 表元数据信息 (one field of a table)
 */
public class TableMetaData {
    private String id;

    /**
     * tableId matches a Table id; TableMetaDataExample filters on it to list a table's fields.
     */
    private String tableId;

    private String fieldName;

    private String dataColumnName;

    private String fieldType;

    /**
     * fieldLength is text, so whoever needs the length as a number has to parse it.
     */
    private String fieldLength;

    private String description;

    /**
     * isPrimarykey, isKeyField and isShow are strings, matched by equality in
     * TableMetaDataExample, so the exact stored text matters.
     */
    private String isPrimarykey;

    private String isKeyField;

    private String isShow;

    /**
     * locking is a String here but an Integer in Table and View, so the same value can't be
     * compared across these classes without conversion.
     */
    private String locking;

    /**
     * status is a boxed Integer and is null until set.
     */
    private Integer status;

    /**
     * orderId is text. As Java strings, "10" sorts before "9", so any ordering on it is lexical
     * unless the value is converted.
     */
    private String orderId;

    private Date createdDate;

    private Date modifiedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDataColumnName() {
        return dataColumnName;
    }

    public void setDataColumnName(String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(String fieldLength) {
        this.fieldLength = fieldLength;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsPrimarykey() {
        return isPrimarykey;
    }

    public void setIsPrimarykey(String isPrimarykey) {
        this.isPrimarykey = isPrimarykey;
    }

    public String getIsKeyField() {
        return isKeyField;
    }

    public void setIsKeyField(String isKeyField) {
        this.isKeyField = isKeyField;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getLocking() {
        return locking;
    }

    public void setLocking(String locking) {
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
