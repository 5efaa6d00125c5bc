package com.norlevio.bi.dm.utils;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection pools of the external data sources, one per JDBC URL.
 */
public class DBUtils {

    private static final Map<String, DruidDataSource> DATA_SOURCES = new ConcurrentHashMap<String, DruidDataSource>();

    /**
     * Returns the cached pool of the URL; a closed pool, or one with other credentials, is replaced.
     */
    public static DruidDataSource getDataSource(String url, String username, String password) {
        return DATA_SOURCES.compute(url, (key, old) -> {
            if (old != null && !old.isClosed() && Objects.equals(old.getUsername(), username)
                    && Objects.equals(old.getPassword(), password)) {
                return old;
            }
            if (old != null) {
                old.close();
            }
            DruidDataSource dataSource = new DruidDataSource();
            dataSource.setUrl(url);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            // getConnection() gives up after 5 seconds, as the callers' getConnection(5000) does
            dataSource.setMaxWait(5000);
            return dataSource;
        });
    }

    /**
     * Closes the result set, the statement and the connection (back to its pool); each may be
     * null. The pool stays open in the cache.
     */
    public static void closeConn(Connection conn, Statement statement, ResultSet rs, DruidDataSource dataSource) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
