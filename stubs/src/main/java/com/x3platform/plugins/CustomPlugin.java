// Stand-in for the x3platform host API (CustomPlugin), written from this project's callers.
package com.x3platform.plugins;

/**
 * 插件基类
 */
public abstract class CustomPlugin {

    /**
     * 获取插件名称
     */
    public abstract String getName();
}
