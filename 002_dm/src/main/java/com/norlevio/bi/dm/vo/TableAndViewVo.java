/*
 * Gives tables and views one row shape for a combined list. tableType tells the two kinds apart,
 * and the other properties are shared by both: name, description, data source, creator and
 * creation date.
 */
package com.norlevio.bi.dm.vo;

import java.util.Date;

/**
 * A table (tableType "table") or a view (tableType "view"), as the list of both returns it.
 */
public class TableAndViewVo {
    /**
     * An id alone does not say which kind the row is; read it together with tableType to know
     * where it belongs.
     */
    private String id;

    private String name;

    private String description;

    private String datasourceId;

    private String tableType;

    private String createdBy;

    /**
     * The getter returns the stored Date itself, so callers can change it.
     */
    private Date createdDate;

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

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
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
}
