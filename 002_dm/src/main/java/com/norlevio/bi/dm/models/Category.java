package com.norlevio.bi.dm.models;

/**
 * 资源目录 (id is what data sources and intelligent data refer to by categoryId)
 */
public class Category {
    private String id;

    private String name;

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
}
