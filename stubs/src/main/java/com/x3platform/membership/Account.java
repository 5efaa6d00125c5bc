// Stand-in for the x3platform host API (Account), written from this project's callers.
package com.x3platform.membership;

/**
 * 帐号：编号、登录名、显示名称。
 */
public class Account {

    private final String id;

    private final String name;

    private final String displayName;

    public Account(String id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * 编号
     */
    public String getId() {
        return id;
    }

    /**
     * 登录名
     */
    public String getName() {
        return name;
    }

    /**
     * 显示名称
     */
    public String getDisplayName() {
        return displayName;
    }
}
