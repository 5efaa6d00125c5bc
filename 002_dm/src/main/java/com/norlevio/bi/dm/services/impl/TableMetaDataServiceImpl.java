/*
 * Maintains column metadata for registered tables and, on delete, also drops the real column in
 * the target database. delete loads the metadata row and its table, and deleteTableMeta finds the
 * table's data source, builds a JDBC URL and runs ALTER TABLE ... DROP COLUMN through a pool
 * obtained from DBUtils, with quoteIdentifier escaping both names. The metadata row is removed
 * only after that drop succeeds. findAllByDataSourceAndTableName resolves a data source name and a
 * table name to exactly one table and returns its columns in order_id order. It reports lookup
 * problems as a message inside the returned list.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.mappers.TableMetaDataMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.DataSourceExample;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;
import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.TableMetaDataExample;
import com.norlevio.bi.dm.services.TableMetaDataService;
import com.norlevio.bi.dm.utils.DBUtils;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表元数据信息 服务实现类
 */
@Service
public class TableMetaDataServiceImpl implements TableMetaDataService {

    @Autowired
    private TableMetaDataMapper tableMetaDataMapper;

    @Autowired
    private DataSourceMapper dataSourceMapper;

    @Autowired
    private TableMapper tableMapper;

    Logger logger = LoggerFactory.getLogger(TableServiceImpl.class);

    @Override
    @DataSourceName("ami-bi")
    public int save(TableMetaData entity) {
        Date dateTime = DateUtil.getDate();
        // New rows need a blank id. A primary-key flag of "false" is stored as an empty string,
        // the data column name is copied from the field name, and locking "1" and status 1 are
        // set. Existing rows get a selective update and a modification date. The method returns 0
        // in both branches.
        if (StringUtils.isBlank(entity.getId())) {
            if ("false".equals(entity.getIsPrimarykey())) {
                entity.setIsPrimarykey("");
            }
            entity.setId(DigitalNumberContext.generate("Key_Guid"));
            entity.setDataColumnName(entity.getFieldName());
            entity.setLocking("1");
            entity.setStatus(1);
            entity.setCreatedDate(dateTime);
            tableMetaDataMapper.insert(entity);
        } else {
            entity.setModifiedDate(dateTime);
            tableMetaDataMapper.updateByPrimaryKeySelective(entity);
        }
        return 0;
    }

    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) throws Exception {
        // 查询出表元的信息
        TableMetaData tableMetaData = tableMetaDataMapper.selectByPrimaryKey(id);
        // If the lookup yields null, getTableId throws NullPointerException before anything
        // changes.
        String tableId = tableMetaData.getTableId();
        Table table = tableMapper.selectByPrimaryKey(tableId);
        int result = 0;
        // The column is dropped in the target database first. If that throws, the exception is
        // rethrown and the metadata row is kept, so it still describes the column.
        try {
            result = deleteTableMeta(tableMetaData, table);
        } catch (Exception e) {
            logger.info("err:".concat(e.getMessage()));
            throw e;
        }
        // Reached only when the drop succeeded. The mapper's count is not returned; result comes
        // from deleteTableMeta and is 1.
        tableMetaDataMapper.deleteByPrimaryKey(id);
        return result;
    }


    /**
     * Drops the metadata row's column from its table in the table's data source and returns 1.
     * Every failure surfaces as an exception rather than a return code.
     */
    private int deleteTableMeta(TableMetaData tableMetaData, Table table) throws Exception {
        int result = 1;
        //获取数据表所在的数据源
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
        //连接对应的数据库
        //拼接jdbc url地址
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
        }

        // The pool from DBUtils goes back to DBUtils.closeConn in finally, together with conn and
        // ps. Both are still null there if getConnection failed.
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        //执行删除字段sql需要的变量
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        try {
            try {
                conn = druidDataSource.getConnection();
            } catch (SQLException e) {
                logger.error("Error:" + e.getMessage());
                throw e;
            }
            // Database metadata supplies the quote character and the case rule for both names. For
            // example, table sales and column amt on MySQL give: alter table `sales` Drop column
            // `amt`.
            DatabaseMetaData metaData = conn.getMetaData();
            StringBuffer deleteMeta = new StringBuffer();
            deleteMeta.append("alter table ").append(quoteIdentifier(metaData, table.getDataTableName())).append(" Drop column ").append(quoteIdentifier(metaData, tableMetaData.getFieldName()));
            logger.info("addMetaSql:" + deleteMeta.toString());
            ps = conn.prepareStatement(deleteMeta.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("Error:" + e.getMessage());
            throw new Exception(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }

        return result;
    }

    /**
     * Quotes each dot-separated part of a name on its own and doubles any quote character inside a
     * part. If the database stores identifiers in upper case, each part is first upper-cased with
     * the root locale. Example with quote " and upper case: scott.emp becomes "SCOTT"."EMP". A
     * null name, or a null or blank quote string (JDBC reports a space when quoting is
     * unsupported), raises SQLException.
     */
    private static String quoteIdentifier(DatabaseMetaData metaData, String name) throws SQLException {
        String quote = metaData.getIdentifierQuoteString();
        if (name == null || quote == null || quote.trim().isEmpty()) {
            throw new SQLException("Invalid identifier: " + name);
        }
        boolean upperCase = metaData.storesUpperCaseIdentifiers();
        StringBuilder quoted = new StringBuilder();
        // The -1 limit keeps empty parts, so "a." yields `a`.`` instead of dropping the trailing
        // part.
        String[] parts = name.split("\\.", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = upperCase ? parts[i].toUpperCase(Locale.ROOT) : parts[i];
            if (i > 0) {
                quoted.append('.');
            }
            quoted.append(quote).append(part.replace(quote, quote + quote)).append(quote);
        }
        return quoted.toString();
    }

    /**
     * 根据tableId删除数据表元数据
     *
     * @param tableId
     * @return
     */
    @Override
    @DataSourceName("ami-bi")
    public int deleteByTableId(String tableId) {
        // Removes every metadata row of the table in one mapper call and returns the count. This
        // path leaves the columns in the target database untouched.
        return tableMetaDataMapper.deleteByTableId(tableId);
    }

    @Override
    @DataSourceName("ami-bi")
    public TableMetaData findOne(String id) {
        return tableMetaDataMapper.selectByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public List<TableMetaData> findAll(TableMetaDataExample entity) {

        return tableMetaDataMapper.selectByExample(entity);
    }

    @Override
    @DataSourceName("ami-bi")
    public List findAllByDataSourceAndTableName(String datasourceName, String tableName) {
        //定义返回的List
        List list = new ArrayList();
        // One map carries any error message. On a lookup problem the list holds only that map;
        // otherwise its single element is the metadata list itself, so callers must check the
        // element's type.
        Map map = new HashMap();
        //查询数据源id
        DataSourceExample dataSourceExample = new DataSourceExample();
        DataSourceExample.Criteria dataSourceExampleCriteria = dataSourceExample.createCriteria();
        dataSourceExampleCriteria.andNameEqualTo(datasourceName);
        List<DataSource> dataSourceList = dataSourceMapper.selectByExample(dataSourceExample);
        //数据源不存在
        if (null == dataSourceList || dataSourceList.size() == 0) {
            map.put("msg", "没有找到" + datasourceName + ",请配置相应数据源!");
            list.add(map);
            return list;
        } else if (dataSourceList.size() > 1) {
            map.put("msg", "存在多个数据源,请检查数据源是否重复!");
            list.add(map);
            return list;
        }
        //获取数据源id
        DataSource dataSource = dataSourceList.get(0);
        String dataSourceId = dataSource.getId();
        //查询数据表信息
        TableExample tableExample = new TableExample();
        TableExample.Criteria tableExampleCriteria = tableExample.createCriteria();
        tableExampleCriteria.andDatasourceIdEqualTo(dataSourceId);
        tableExampleCriteria.andNameEqualTo(tableName);
        List<Table> tableList = tableMapper.selectByExample(tableExample);
        //表信息不存在或存在多个
        if (null == tableList || tableList.size() == 0) {
            map.put("msg", "未找到" + tableName + "对应的表数据!");
            list.add(map);
            return list;
        } else if (tableList.size() > 1) {
            map.put("msg", "存在重复表信息,不能进行查询!");
            list.add(map);
            return list;
        }
        String tableId = tableList.get(0).getId();
        //查询表元数据信息
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(tableId);
        // Columns come back in ascending order_id.
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> tableMetaDataList = tableMetaDataMapper.selectByExample(tableMetaDataExample);
        list.add(tableMetaDataList);


        return list;
    }
}
