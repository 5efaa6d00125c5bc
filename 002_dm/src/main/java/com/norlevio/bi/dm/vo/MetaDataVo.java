/*
 * Presents one field in a single shape for both tables and views. tableId or viewId ties it to its
 * owner, and name, type, length, description, two flags and order describe it. All properties are
 * Strings with plain getters and setters.
 */
package com.norlevio.bi.dm.vo;

/**
 * One field of a table (TableMetaData) or of a view (ViewMetaData), as the metadata lists return it.
 */
public class MetaDataVo {
    private String id;

    /**
     * tableId and viewId share one object; the owner kind of a given field decides which of the
     * two the list fills.
     */
    private String tableId;

    private String viewId;

    private String fieldName;

    private String fieldType;

    /**
     * ViewMetaData has no length property, so a view field built from it has no fieldLength value
     * from that source.
     */
    private String fieldLength;

    private String description;

    /**
     * Flags are kept as text, not booleans, matching the String flags of ViewMetaData.
     */
    private String isKeyField;

    private String isShow;

    private String orderId;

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

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
