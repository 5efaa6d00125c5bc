/*
 * Holds one configuration row as id, name and value strings with plain getters and setters.
 */
package com.norlevio.bi.analysisreports.models;

/**
 * 配置表的一行: name 为键, value 为值
 */
public class MeConfig {
    private String id;

    private String name;

    /**
     * value is always text, so callers convert it to numbers or flags themselves.
     */
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
