/*
 * Plain bean for one data source record: each setter stores its argument and each getter returns
 * it unchanged, with no checks or conversion.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * 数据源信息: an external database reached by a JDBC URL built from type, server, port and service
 */
public class DataSource {
    private String id;

    private String name;

    private String type;

    private String server;

    /**
     * port is kept as text, so it is never checked to be numeric. A value such as "5000" stays a
     * string until a caller parses it.
     */
    private String port;

    private String service;

    private String username;

    private String password;

    /**
     * status is a boxed Integer, so it is null until set, and unboxing that null to int throws
     * NullPointerException.
     */
    private Integer status;

    /**
     * categoryId holds a Category id. DataSourceExample can filter on it with an equality test.
     */
    private String categoryId;

    private String createdBy;

    /**
     * The Date objects are held by reference, so changing one after setting it also changes the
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
