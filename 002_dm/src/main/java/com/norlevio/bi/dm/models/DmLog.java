/*
 * Plain bean for one log entry of a table operation. It records which data source, table and field
 * were acted on, who acted, what kind of action it was and when. Fields are stored and returned
 * unchanged.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 数据表操作日志
 */
public class DmLog {
    private String id;

    private String datasourceId;

    /**
     * Both the id and the name of the table are kept. DmLogExample searches on the names, not the
     * ids.
     */
    private String tableId;

    private String tableName;

    private String tableMetaId;

    private String tableMetaName;

    private String operator;

    /**
     * operateType is free text, matched by a like condition in DmLogExample rather than by a fixed
     * code.
     */
    private String operateType;

    /**
     * operateTime is a mutable Date held by reference, not copied.
     */
    private Date operateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableMetaId() {
        return tableMetaId;
    }

    public void setTableMetaId(String tableMetaId) {
        this.tableMetaId = tableMetaId;
    }

    public String getTableMetaName() {
        return tableMetaName;
    }

    public void setTableMetaName(String tableMetaName) {
        this.tableMetaName = tableMetaName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }
}
