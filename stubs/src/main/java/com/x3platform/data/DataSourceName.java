// Stand-in for the x3platform host API (DataSourceName), written from this project's callers.
package com.x3platform.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法使用的宿主数据源名称。此处只保留标记：所有名称都由同一个应用数据库提供。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataSourceName {

    /**
     * 数据源名称
     */
    String value();
}
