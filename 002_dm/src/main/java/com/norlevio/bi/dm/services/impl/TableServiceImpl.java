/*
 * Manages table definitions kept in the ami-bi metadata database and applies matching DDL and row
 * changes to the external Oracle or MySQL database each definition points to. save stores a Table
 * and its TableMetaData fields through the mappers, then either creates the physical table or
 * renames it and alters changed or added columns, writing a DmLog entry for each step through
 * insertDmlog. Each method that reaches an external database rebuilds a JDBC URL from the
 * DataSource row, gets a Druid pool from DBUtils, runs plain or parameterised SQL and closes the
 * connection and pool afterwards. The row-level methods findAllData, importExcel, deleteData and
 * saveTableData read the field metadata to pick columns, the primary key and display names. For
 * the table named steel_corporation they also mirror inserts, updates and deletes into a
 * PostgreSQL table configured through Environment properties, and most write operations answer
 * with JSON strings built by MessageObject.stringify.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.mappers.TableMetaDataMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;
import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.TableMetaDataExample;
import com.norlevio.bi.dm.services.DmLogService;
import com.norlevio.bi.dm.services.TableMetaDataService;
import com.norlevio.bi.dm.services.TableService;
import com.norlevio.bi.dm.utils.DBUtils;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.KernelContext;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class TableServiceImpl implements TableService {

    @Autowired
    private DataSourceMapper dataSourceMapper;
    @Autowired
    private TableMapper tableMapper;
    @Autowired
    private TableMetaDataMapper tableMetaDataMapper;
    @Autowired
    private TableMetaDataService tableMetaDataService;
    @Autowired
    private DmLogService dmLogService;
    @Autowired
    private ApplicationContext applicationContext;
    /**
     * Read only by the steel_corporation sync methods, for the PostgreSQL URL, credentials and
     * target table name.
     */
    @Autowired
    private Environment env;
    /**
     * Receives the generated SQL text, data source URLs and driver error messages written by the
     * methods below.
     */
    Logger logger = LoggerFactory.getLogger(TableServiceImpl.class);



    //不需要指定长度的集合
    private static List type;

    static {
        // Shared static list of field types written without a "(length)" suffix in generated DDL.
        // save, addTableMeta and updateTableMeta test against it. updateTableMeta appends
        // "integer" to it at run time, and the entry then stays for every later call made through
        // this class.
        type = new ArrayList();
        type.add("bool");
        type.add("boolean");
        type.add("date");
        type.add("text");
        type.add("longtext");
    }

    /**
     * 保存基础数据表
     *
     * @param entity
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    @Transactional
    public String save(Table entity, List list, String editType) {
        // The value from DateUtil.getDate is taken once and reused as createdDate for new tables
        // or modifiedDate for edits.
        Date dateTime = DateUtil.getDate();
        // Default success reply. Later steps may replace it, and the helpers take str and return
        // it, so a message set inside insertDmlog can reach the caller.
        String str = "{" + MessageObject.stringify("0", "新增基础数据表成功!", true) + "}";
        logger.info("dateTime-------------------------------------------------------------" + dateTime);
        //判断是新增还是修改,新增如果插入表名,查询该表是否已存在
        boolean flag = false;
        // For an edit, flag becomes true only when no table row with this datasource id and this
        // data table name exists yet, meaning the name was changed; the rename branch near the end
        // depends on it. For "add" it stays false.
        if (!editType.equals("add")) {
            TableExample tableExample = new TableExample();
            TableExample.Criteria criteria = tableExample.createCriteria();
            criteria.andDatasourceIdEqualTo(entity.getDatasourceId());
            criteria.andDataTableNameEqualTo(entity.getDataTableName());
            List<Table> tableList = tableMapper.selectByExample(tableExample);
            if (tableList.size() == 0) {
                flag = true;
            }
        }
        // Read before the update below so that updateTableName still sees the previous data table
        // name; oldTable is only used by the rename branch.
        Table oldTable = tableMapper.selectByPrimaryKey(entity.getId());
        //新增 id为空
        if (StringUtils.isBlank(entity.getId())) {
            //写作操作日志
            String operateType = "新增库表";
            // The log entry is written before the id is generated, so it records the entity's id
            // as it stands at this point.
            DmLog dmLog = new DmLog();
            str = insertDmlog(dmLog, entity, null, operateType, str);
            // New tables get a key from DigitalNumberContext and fixed defaults: readonly 1,
            // status 1, type "table", and a name copied from the data table name.
            entity.setId(DigitalNumberContext.generate("Key_Guid"));
            entity.setReadonly(1);
            entity.setStatus(1);
            entity.setTableType("table");
            entity.setCreatedDate(dateTime);
            entity.setName(entity.getDataTableName());
            try {
                tableMapper.insert(entity);//数据库插入新增的表
            } catch (Exception e) {
                logger.error("Error:".concat(e.getMessage()));
                // On insert failure the transaction is marked rollback-only and the method returns
                // at once, so no fields are saved and no DDL runs.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                str = "{" + MessageObject.stringify("1", "新增基础数据表失败,请检查输入参数是否正确!", true) + "}";
                return str;
            }
        }
        //修改
        else {
            entity.setTableType("table");
            entity.setModifiedDate(dateTime);
            entity.setName(entity.getDataTableName());
            try {
                // Selective update writes only the non-null properties of entity, so properties
                // the caller leaves null keep their stored values.
                tableMapper.updateByPrimaryKeySelective(entity);//数据库更新修改的表
            } catch (Exception e) {
                logger.error("Error:".concat(e.getMessage()));
                // Unlike the insert branch, an update failure only replaces the reply and carries
                // on, so the field loop and the DDL steps below still run.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                str = "{" + MessageObject.stringify("1", "更新基础数据表失败,请检查输入参数是否正确", true) + "}";
            }
        }

        //获取传入数据
        List fieldList = new ArrayList();
        // Name-to-length and name-to-type maps feed autoCreateTable; fieldList keeps the request
        // order so the CREATE statement lists the columns in that order.
        Map lengthMap = new HashMap();
        Map typeMap = new HashMap();
        String primaryKey = "";
        // Order ids start at 1000 and rise by one per saved field, so the first field gets "1000"
        // and the second "1001"; findAllData, importExcel and saveTableData sort fields by
        // order_id.
        int index = 1000;
        int primaryNum = 0;
        List noLength = new ArrayList();

        //查询该表对应的字段
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria criteria = tableMetaDataExample.createCriteria();
        criteria.andTableIdEqualTo(entity.getId());
        // Fields as stored before this call. They are read before the loop saves anything so that
        // updateMeta can compare the old state with the new one.
        List<TableMetaData> oldMetaDataList = tableMetaDataMapper.selectByExample(tableMetaDataExample);

        for (Object o : list) {
            // Each element is serialised to JSON and parsed back as TableMetaData, so elements can
            // be maps or beans whose property names match TableMetaData.
            TableMetaData tableMetaDataEntity = JSON.parseObject(JSON.toJSONString(o), TableMetaData.class);

            //判断是否开启主键
            if ("true".equals(tableMetaDataEntity.getIsPrimarykey())) {
                primaryNum++;
                primaryKey = tableMetaDataEntity.getFieldName();
            } else {
                tableMetaDataEntity.setIsPrimarykey(" ");
            }

            // Fields whose type is in the no-length list are remembered so autoCreateTable writes
            // them without a length.
            if (type.contains(tableMetaDataEntity.getFieldType())) {
                noLength.add(tableMetaDataEntity.getFieldName());
            }

            // The count is checked after incrementing, so the second field marked as key triggers
            // the refusal; fields saved before that point were written in this transaction, which
            // is now marked rollback-only.
            if (primaryNum > 1) {
                str = "{" + MessageObject.stringify("1", "一张表只能存在一个主键,操作失败!", true) + "}";
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return str;
            }
            fieldList.add(tableMetaDataEntity.getFieldName());
            lengthMap.put(tableMetaDataEntity.getFieldName(), tableMetaDataEntity.getFieldLength());
            typeMap.put(tableMetaDataEntity.getFieldName(), tableMetaDataEntity.getFieldType());

            // Each field is tied to the table's id, which for a new table is the key generated
            // above.
            tableMetaDataEntity.setTableId(entity.getId());
            tableMetaDataEntity.setOrderId(String.valueOf(index));

            try {
                // index only advances after a successful save; a failure returns immediately with
                // a failure reply.
                tableMetaDataService.save(tableMetaDataEntity);
                index++;
            } catch (Exception e) {
                logger.error("Error:" + e.getMessage());
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                str = "{" + MessageObject.stringify("1", "更新基础数据表失败,请检查输入参数是否正确", true) + "}";
                return str;
            }

        }

        //对应字段
        List<TableMetaData> newMetaDataList = tableMetaDataMapper.selectByExample(tableMetaDataExample);

        //动态库表创建语句
        if ("add".equals(editType)) {
            // The physical table is created only when isCreate is "1"; otherwise only the metadata
            // rows are kept.
            if ("1".equals(entity.getIsCreate())) {
                //对字段进行操作日志入库
                DmLog dmLog = new DmLog();
                // One "add field" log entry per stored field. The same DmLog object is reused, and
                // insertDmlog keeps an operator that is already set, so the operator from the
                // first call stays for the rest.
                for (TableMetaData tableMetaData : newMetaDataList) {
                    String operateType = "新增字段";
                    str = insertDmlog(dmLog, entity, tableMetaData, operateType, str);
                }

                //创建库表
                try {
                    // Any exception from building or running the CREATE statement, including a
                    // connection failure, turns into a failure reply and marks the transaction
                    // rollback-only.
                    str = autoCreateTable(entity, fieldList, lengthMap, typeMap, primaryKey, str, noLength);
                } catch (Exception e) {
                    logger.error("Error:" + e.getMessage());
                    str = "{" + MessageObject.stringify("1", "创建数据源表失败,请检查输入参数是否正确", true) + "}";
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return str;
                }
            }
        } else {
            if ("1".equals(entity.getIsCreate())) {
                //修改数据库表名
                try {
                    // The rename runs only when flag is true. It comes before updateMeta because
                    // the column statements name the table by its new name.
                    if (flag) {
                        str = updateTableName(entity, oldTable, str);
                    }
                } catch (Exception e) {
                    logger.error("Error:" + str);
                    str = "{" + MessageObject.stringify("1", "修改表名失败!", true) + "}";
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return str;
                }

                //动态修改表字段属性
                try {
                    // Compares the field lists from before and after this save and issues ALTER
                    // statements for changed and new fields.
                    str = updateMeta(newMetaDataList, oldMetaDataList, entity, str);
                } catch (Exception e) {
                    logger.error("Error:" + e.getMessage());
                    str = "{" + MessageObject.stringify("1", "修改表字段失败,请检查输入参数是否正确", true) + "}";
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return str;
                }
            }

        }

        return str;
    }

    /**
     * 修改已存在的字段
     *
     * @param newMetaDataList
     * @param oldMetaDataList
     * @param table
     * @param str
     * @return
     * @throws Exception
     */
    private String updateMeta(List<TableMetaData> newMetaDataList, List<TableMetaData> oldMetaDataList, Table table, String str) throws Exception {

        // Ids of all old fields, collected so the second loop can tell which new fields did not
        // exist before.
        List list = new ArrayList();
        // For each old field the matching new field is found by id. When name, type, length or
        // primary flag differs, one log entry and one set of ALTER statements is issued and the
        // inner loop stops. Old fields with no match produce no statement. Example: old {id A,
        // code, varchar 10} and new {id A, code, varchar 20} differ in length, so updateTableMeta
        // runs for A.
        for (int i = 0; i < oldMetaDataList.size(); i++) {
            TableMetaData oldTableMetaData = oldMetaDataList.get(i);
            for (TableMetaData newTableMetaData : newMetaDataList) {
                if (oldTableMetaData.getId().equals(newTableMetaData.getId())) {
                    if (!(oldTableMetaData.getFieldName().equals(newTableMetaData.getFieldName()) &&
                            oldTableMetaData.getFieldType().equals(newTableMetaData.getFieldType()) &&
                            oldTableMetaData.getFieldLength().equals(newTableMetaData.getFieldLength()) &&
                            oldTableMetaData.getIsPrimarykey().equals(newTableMetaData.getIsPrimarykey()))) {

                        //修改已经存在的字段
                        DmLog dmLog = new DmLog();
                        String operaType = "修改字段";
                        str = insertDmlog(dmLog, table, newTableMetaData, operaType, str);
                        str = updateTableMeta(newTableMetaData, oldTableMetaData, table, str);
                        break;
                    }
                }
            }
            // Added whether or not anything changed, so unchanged fields are not treated as new
            // below.
            list.add(oldTableMetaData.getId());
        }

        //新旧字段主键比较,如果新增了id,则操作新增字段
        for (TableMetaData newTableMetaData : newMetaDataList) {
            // A new field whose id is not among the old ids gets a log entry and is then added as
            // a column through addTableMeta.
            if (!list.contains(newTableMetaData.getId())) {
                //新增字段
                DmLog dmLog = new DmLog();
                String operaType = "新增字段";
                str = insertDmlog(dmLog, table, newTableMetaData, operaType, str);
                str = addTableMeta(newTableMetaData, table, str);
            }
        }

        return str;
    }

    /**
     * 已存在的表格中新增的字段
     *
     * @param newTableMetaData
     * @param table
     * @param str
     * @return
     * @throws Exception
     */
    private String addTableMeta(TableMetaData newTableMetaData, Table table, String str) throws Exception {

        //拼接修改字段语句
        StringBuffer addMetaSql = new StringBuffer();

        //获取数据源
        String datasourceId = table.getDatasourceId();
        // Connection details come from the DataSource row that the table definition points to.
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);

        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            //增加字段的语句
            addMetaSql.append("alter table ").append(table.getDataTableName()).append(" add ")
                    .append(newTableMetaData.getFieldName()).append(" ")
                    .append(newTableMetaData.getFieldType());
            // Oracle form: alter table t add f type, plus " (length)" unless the type is in the
            // no-length list; field qty of type varchar2 with length 20 gives alter table t add
            // qty varchar2 (20).
            if (!type.contains(newTableMetaData.getFieldType())) {
                addMetaSql.append(" (").append(newTableMetaData.getFieldLength()).append(")");
            }
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            //增加字段的语句
            addMetaSql.append("alter table ").append(table.getDataTableName()).append(" add")
                    .append(" column ").append(table.getDataTableName().concat(".").concat(newTableMetaData.getFieldName()))
                    .append(" ").append(newTableMetaData.getFieldType());
            // MySQL form qualifies the column with the table name: field qty, int, length 11 on
            // table t gives alter table t add column t.qty int (11).
            if (!type.contains(newTableMetaData.getFieldType())) {
                addMetaSql.append(" (").append(newTableMetaData.getFieldLength()).append(")");
            }
        }
        logger.info("addMetaSql:" + addMetaSql.toString());

        // A Druid pool is built from the URL and the data source's own credentials on each call
        // and is handed to DBUtils.closeConn together with the connection afterwards.
        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;

        logger.info("使用数据源:" + jdbcUrl.toString());
        try {
            try {
                // Waits up to 5000 ms for a connection; a failure becomes a generic Exception with
                // a connection message, which save turns into its own failure reply.
                conn = druidDataSource.getConnection(5000);
            } catch (SQLException e) {
                logger.error("Error:" + e.getMessage());
                throw new Exception("连接数据源失败,请检查数据源是否可用!");
            }
            ps = conn.prepareStatement(addMetaSql.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("Error:" + e.getMessage());
            // SQL errors are rethrown as a plain Exception carrying the driver message, which fits
            // the throws clause that save catches.
            throw new Exception(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }
        return str;
    }

    /**
     * 修改表字段操作
     *
     * @param newTableMetaData
     * @param oldTableMetaData
     * @param table
     * @param str
     * @return
     */
    private String updateTableMeta(TableMetaData newTableMetaData, TableMetaData oldTableMetaData, Table table, String str) throws Exception {
        //修改字段语句
        StringBuffer updateMetaSql = new StringBuffer();
        //修改类型语句
        StringBuffer updateTypeSql = new StringBuffer();
        //修改主键语句
        StringBuffer updatePrimary = new StringBuffer();


        //获取数据源
        String datasourceId = table.getDatasourceId();
        // Up to three statements are built, a column rename, a type or length change and a primary
        // key addition; each buffer stays empty when its change is not needed, and only non-empty
        // ones are run.
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);

        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            //修改字段名的语句，修改类型长度的语句，修改主键的语句
            if (!newTableMetaData.getFieldName().equals(oldTableMetaData.getFieldName())) {
                // Oracle rename, alter table t rename column old to new, built only when the field
                // name changed.
                updateMetaSql.append("alter table ").append(table.getDataTableName()).append(" rename column ")
                        .append(oldTableMetaData.getFieldName()).append(" to ").append(newTableMetaData.getFieldName());
            }
            // A primary key is only added when the flag changes to "true"; a change from "true" to
            // anything else builds no statement. The column name is upper-cased and quoted, so
            // field code gives add primary key ("CODE").
            if (!newTableMetaData.getIsPrimarykey().equals(oldTableMetaData.getIsPrimarykey())){
                if ("true".equals(newTableMetaData.getIsPrimarykey())){
                    updatePrimary.append("alter table ").append(table.getDataTableName()).append(" add primary key ")
                            .append("(\"").append(newTableMetaData.getFieldName().toUpperCase()).append("\")");
                }
            }
            // Type or length change, alter table t modify (f type (len)), uses the new field name
            // and so has to run after the rename. Example: f as varchar2 with length 50 gives
            // alter table t modify (f varchar2 (50)).
            if (!newTableMetaData.getFieldType().equals(oldTableMetaData.getFieldType()) || !newTableMetaData.getFieldLength().equals(oldTableMetaData.getFieldLength())) {
                //修改类型
                updateTypeSql.append("alter table ").append(table.getDataTableName()).append(" modify ")
                        .append("(").append(newTableMetaData.getFieldName()).append(" ").append(newTableMetaData.getFieldType());
                if("integer".equals(newTableMetaData.getFieldType())){
                    // Puts "integer" into the shared static no-length list, so from here on
                    // integer fields get no length in this method, in addTableMeta and in the
                    // noLength check of save.
                    type.add(newTableMetaData.getFieldType());
                }
                if (!type.contains(newTableMetaData.getFieldType())) {
                    updateTypeSql.append(" (").append(newTableMetaData.getFieldLength()).append(")");
                }
                updateTypeSql.append(")");
            }
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            //修改字段名的语句，修改类型长度的语句
            updateMetaSql.append("alter table ").append(table.getDataTableName()).append(" change ")
                    .append(table.getDataTableName().concat(".").concat(oldTableMetaData.getFieldName())).append(" ")
                    .append(table.getDataTableName().concat(".").concat(newTableMetaData.getFieldName())).append(" ")
                    .append(newTableMetaData.getFieldType());
            // MySQL builds a single change statement that renames and retypes together, even if
            // only one part changed: old code, new code2, varchar 20 gives alter table t change
            // t.code t.code2 varchar (20).
            if (!type.contains(newTableMetaData.getFieldType())) {
                updateMetaSql.append(" (").append(newTableMetaData.getFieldLength()).append(")");
            }
            // " primary key" is appended only when the field newly becomes the key.
            if ("true".equals(newTableMetaData.getIsPrimarykey()) && !newTableMetaData.getIsPrimarykey().equals(oldTableMetaData.getIsPrimarykey())){
                updateMetaSql.append(" primary key");
            }
        }
        logger.info("updateMetaSql:--------------------------------------------" + updateMetaSql.toString());
        logger.info("updateTypeSql:--------------------------------------------" + updateTypeSql.toString());
        logger.info("updatePrimary:--------------------------------------------" + updatePrimary.toString());

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        try {
            try {
                conn = druidDataSource.getConnection(5000);
            } catch (SQLException e) {
                logger.error("Error:" + e.getMessage());
                throw new Exception("连接数据源失败,请检查数据源是否可用!");
            }
            // Order is rename, then type change, then primary key; the later two refer to the new
            // column name, so running them before the rename would name a column that does not
            // exist yet.
            if (StringUtils.isNotBlank(updateMetaSql.toString())) {
                ps = conn.prepareStatement(updateMetaSql.toString());
                ps.executeUpdate();
            }
            if (StringUtils.isNotBlank(updateTypeSql.toString())) {
                ps = conn.prepareStatement(updateTypeSql.toString());
                ps.executeUpdate();
            }
            if (StringUtils.isNotBlank(updatePrimary.toString())){
                ps = conn.prepareStatement(updatePrimary.toString());
                ps.executeUpdate();
            }

        } catch (SQLException e) {
            logger.error("Error:" + e.getMessage());
            throw new Exception(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }
        return str;
    }

    /**
     * 修改数据库表名
     *
     * @param table
     * @param oldTable
     * @param str
     * @return
     */
    private String updateTableName(Table table, Table oldTable, String str) throws Exception {

        //写作操作日志
        DmLog dmLog = new DmLog();
        String operaType = "修改表名";
        // The log entry is written before the rename is attempted.
        str = insertDmlog(dmLog, table, null, operaType, str);

        //获取数据源
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);

        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;

        //修改表名语句
        StringBuffer updateSql = new StringBuffer();
        // Renames from the name read before the update to the new one, e.g. ALTER TABLE orders
        // RENAME TO orders_hist; the same text is used for both database types.
        updateSql.append("ALTER TABLE ").append(oldTable.getDataTableName()).append(" RENAME TO ")
                .append(table.getDataTableName());

        logger.info("updateSql:" + updateSql.toString());

        try {
            try {
                // Calls getConnection without a wait argument, unlike the other DDL helpers, which
                // wait up to 5000 ms.
                conn = druidDataSource.getConnection();
            } catch (SQLException e) {
                logger.error("Error:" + e.getMessage());
                throw new Exception("连接数据源失败,请检查数据源是否可用!");
            }

            ps = conn.prepareStatement(updateSql.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("Error:" + e.getMessage());
            // The rethrown Exception carries no message; save logs its reply string instead.
            throw new Exception();
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }
        return str;
    }

    /**
     * 根据基础表字段信息创建数据源表
     *
     * @param entity
     * @param fieldList
     * @param lengthMap
     * @param typeMap
     * @param primaryKey
     * @param str
     * @return
     * @throws Exception
     */
    private String autoCreateTable(Table entity, List fieldList, Map lengthMap, Map typeMap, String primaryKey, String str, List noLenght) throws Exception {


        String datasourceId = entity.getDatasourceId();
        // Builds one CREATE TABLE from the field lists collected in save and runs it on the target
        // database.
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);


        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;

        StringBuffer sbf = new StringBuffer();
        String createTableSql = "";
        sbf.append("create table ").append(entity.getDataTableName());
        sbf.append("(");
        // Example with fields id (varchar 32, key), name (varchar 50) and note (text, in
        // noLength): the buffer becomes create table t(id varchar(32)  primary key,name
        // varchar(50) ,note text, and the trailing comma is removed below.
        for (int i = 0; i < fieldList.size(); i++) {
            // The key column always gets a length, even for a type in the no-length list, except
            // an Oracle integer key, which is written without one. With primaryKey empty, no field
            // is treated as key.
            if (primaryKey.equals(fieldList.get(i))) {
                sbf.append(fieldList.get(i));
                if ("oracle".equals(dataSource.getType())&& "integer".equals(typeMap.get(fieldList.get(i)))){
                    sbf.append(" ");
                    sbf.append(typeMap.get(fieldList.get(i)));
                    sbf.append(" primary key").append(",");
                }else{
                    sbf.append(" ");
                    sbf.append(typeMap.get(fieldList.get(i))).append("(");
                    sbf.append(lengthMap.get(fieldList.get(i))).append(") ");
                    sbf.append(" primary key").append(",");
                }

            } else {

                sbf.append(fieldList.get(i));
                sbf.append(" ");
                sbf.append(typeMap.get(fieldList.get(i)));
                // Oracle integer columns are added to the caller's noLength list so they are
                // written without a length.
                if ("oracle".equals(dataSource.getType())&&"integer".equals(typeMap.get(fieldList.get(i)))){
                    noLenght.add(fieldList.get(i));
                }
                if(!noLenght.contains(fieldList.get(i))){
                    sbf.append("(");
                    sbf.append(lengthMap.get(fieldList.get(i))).append(") ");
                }
                sbf.append(",");
            }
        }

        // Drops the last character, the trailing comma, and closes the column list, so the example
        // above ends with note text).
        createTableSql = sbf.toString().substring(0, sbf.length() - 1).concat(")");
        logger.info("createTableSql:".concat(createTableSql));

        try {
            // Any failure getting a connection within 5000 ms becomes a plain Exception that save
            // reports as a create failure.
            conn = druidDataSource.getConnection(5000);
        } catch (Exception e) {
            logger.error("Error:" + e.getMessage());
            throw new Exception("无法连接数据源!");
        }

        try {
            ps = conn.prepareStatement(createTableSql.toString());
            ps.executeUpdate();

        } catch (SQLException e) {
            logger.error("Error:" + e.getMessage());
            throw new Exception(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }


        return str;
    }


    @Override
    @DataSourceName(value = "ami-bi")
    @Transactional
    public String delete(String idAndName, String str) {
        // idAndName is a JSON object holding the table definition id and the operator name written
        // to the log.
        JSONObject req = JSON.parseObject(idAndName);
        System.out.println("id:" + req.getString("id"));
        String id = req.getString("id");
        Table table = tableMapper.selectByPrimaryKey(id);
        // A locked table, locking value 1, is refused before anything is deleted.
        if ("1".equals(String.valueOf(table.getLocking()))) {
            str = "{" + MessageObject.stringify("1", "所属表已被锁定,不能进行删除!", true) + "}";
            return str;
        }
        //获取要操作的逻辑库以及物理库
        String datasourceId = table.getDatasourceId();
        // The data source is read before the deletions so the DROP can still reach the external
        // database after the table row is gone.
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
        //表字段
        try {
            // Metadata rows go first, then the table row, then the log entry, and the physical
            // DROP runs last; any failure along the way marks the transaction rollback-only and
            // returns a failure reply.
            tableMetaDataService.deleteByTableId(id);
        } catch (Exception e) {
            logger.error("Error".concat(e.getMessage()));
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            str = "{" + MessageObject.stringify("1", "删除失败!", true) + "}";
            return str;
        }
        //表
        try {
            tableMapper.deleteByPrimaryKey(id);
        } catch (Exception e) {
            logger.error("Error:".concat(e.getMessage()));
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            str = "{" + MessageObject.stringify("1", "删除失败!", true) + "}";
            return str;
        }

        DmLog dmLog = new DmLog();
        String operaType = "全表删除";
        // The operator is set before insertDmlog, which keeps a non-null operator instead of
        // falling back to createdBy or modifiedBy.
        dmLog.setOperator(req.getString("name"));
        str = insertDmlog(dmLog, table, null, operaType, str);

        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;

        StringBuffer dropSql = new StringBuffer();
        // drop table t on the external database is the only step that removes the physical table
        // and its rows.
        dropSql.append("drop table ").append(table.getDataTableName());
        try {
            conn = druidDataSource.getConnection(5000);
            ps = conn.prepareStatement(dropSql.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed DROP rolls back the metadata transaction, so the definition stays in place
            // together with the external table.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            str = "{" + MessageObject.stringify("1", "删除数据异常!", true) + "}";
            return str;
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }

        return str;
    }

    @Override
    @DataSourceName(value = "ami-bi")
    public Table findOne(String id) {
        return tableMapper.selectByPrimaryKey(id);
    }

    /**
     * 获取数据表集合
     *
     * @param map
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public List<Table> findAll(Map map) {
        // Filtering by the keys of map is left to the mapper's getAllTable query.
        return tableMapper.getAllTable(map);
    }

    /**
     * 获取表格对应实例
     *
     * @param tableExample
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public List<Table> findAll(TableExample tableExample) {
        return tableMapper.selectByExample(tableExample);
    }


    /**
     * 获取库表主键
     *
     * @param entity
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public List<Map> getPrimaryKey(Table entity) {

        // One map per key column, each {PRIMARY_KEY: column name}; the list is empty when the data
        // source row is missing.
        List<Map> result = new ArrayList<>();

        //查询数据源 对应类型
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(entity.getDatasourceId());
        if (null == dataSource) {
            return result;
        }

        StringBuilder sql = new StringBuilder();

        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            // Oracle reads the primary-key constraint columns in the connecting user's schema; the
            // table name is bound and upper-cased in SQL.
            sql.append("select cu.* from user_cons_columns cu, user_constraints au where cu.constraint_name = au.constraint_name and au.constraint_type = 'P' and au.table_name = UPPER(?)");
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            // MySQL SHOW KEYS with non_unique='0' lists the columns of every unique index, the
            // primary key included. The table name is concatenated, not bound, so this branch sets
            // no parameter.
            sql.append("SHOW KEYS FROM " + entity.getDataTableName() + " where non_unique='0'");
        }

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        System.err.println(sql.toString());

        try {
            conn = druidDataSource.getConnection();
            ps = conn.prepareStatement(sql.toString());
            if ("oracle".equals(dataSource.getType())) {
                ps.setString(1, entity.getDataTableName());
            }
            rs = ps.executeQuery();

            while (rs.next()) {
                Map map = new HashMap();
                map.put("PRIMARY_KEY", rs.getString("COLUMN_NAME"));
                result.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On an SQL error the rows collected so far are returned rather than an error.
            return result;
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return result;
    }

    /**
     * 获取数据表字段信息
     *
     * @param pramMap
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public List<Map> getTableInfo(Map pramMap) {
        // One map per column with COLUMN_NAME, DATA_TYPE, DATA_LENGTH and COMMENTS, read by
        // position, so both dialect queries must keep that select order.
        List<Map> result = new ArrayList<>();
        //查询数据源 对应类型
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(pramMap.get("datasourceId").toString());
        if (null == dataSource) {
            return result;
        }
        StringBuilder sql = new StringBuilder();
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            // Oracle joins the user's column comments with all_tab_columns by table and column
            // name and sorts by column name.
            sql.append("select ");
            sql.append("b.column_name column_name ,b.data_type data_type,b.data_length,a.comments comments ");
            sql.append("FROM user_col_comments a left join  all_tab_columns b on a.table_name = b.table_name and a.COLUMN_NAME = b.COLUMN_NAME ");
            sql.append("WHERE a.table_name = UPPER(?) order by b.column_name");
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select ");
            sql.append("COLUMN_NAME,");
            sql.append("DATA_TYPE,");
            // Takes the text between the last "(" and the next ")": varchar(50) gives 50,
            // decimal(10,2) gives 10,2, and a type without brackets such as text comes back
            // unchanged as text.
            sql.append("SUBSTRING_INDEX(SUBSTRING_INDEX(COLUMN_TYPE, '(', - 1),')',1) AS DATA_LENGTH,");
            sql.append("COLUMN_COMMENT AS COMMENTS ");
            sql.append("from information_schema.columns ");
            sql.append("where ");
            // Filters on table_name alone, with no table_schema condition.
            sql.append("table_name = ? ");
        }
        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        System.err.println(sql.toString());
        try {
            conn = druidDataSource.getConnection();
            ps = conn.prepareStatement(sql.toString());
            // Each branch has exactly one placeholder, bound to the data_table_name entry of
            // pramMap.
            ps.setString(1, pramMap.get("data_table_name").toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                Map map = new HashMap();
                map.put("COLUMN_NAME", rs.getString(1));
                map.put("DATA_TYPE", rs.getString(2));
                map.put("DATA_LENGTH", rs.getString(3));
                map.put("COMMENTS", rs.getString(4));
                result.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return result;
    }

    /**
     * 获取数据源下的所有表
     *
     * @param pramMap
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public List<Map> getAllTable(Map pramMap) {
        List<Map> result = new ArrayList<>();
        //查询数据源 对应类型
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(pramMap.get("datasourceId").toString());
        if (null == dataSource) {
            return result;
        }
        StringBuilder sql = new StringBuilder();
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            // Oracle lists the tables owned by the connecting user.
            sql.append("select t.table_name from user_tables t ");
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select table_name ");
            sql.append("from information_schema.tables  ");
            sql.append("where ");
            // MySQL lists the tables of the schema named by the data source's service value, the
            // same name used as database in the URL.
            sql.append("table_schema = '" + dataSource.getService() + "'");
        }
        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        System.err.println(sql.toString());
        try {
            conn = druidDataSource.getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                Map map = new HashMap();
                map.put("TABLE_NAME", rs.getString(1));
                result.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return result;
    }

    /**
     * 获取对应表数据
     *
     * @param id
     * @param searchParams
     * @param page
     * @param pageSize
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public String findAllData(String id, String searchParams, String page, String pageSize) {
        // searchParams holds filter pairs field1/value1, field2/value2 and so on, plus optional
        // sortField and sortType; a null result means no filters and no sorting.
        JSONObject jsonObject = JSON.parseObject(searchParams);
        String field = "";
        String value = "";
        String sortField = "";
        String sortType = "";
        // Sorting is read only when the object has at least two keys; "descend" maps to desc and
        // any other sortType to asc.
        if (null != jsonObject && jsonObject.size() >= 2) {
            sortField = jsonObject.getString("sortField");//排序的字段
            sortType = jsonObject.getString("sortType") == null ? "" :
                    (jsonObject.getString("sortType").equals("descend") ? "desc" : "asc");//降序，升序
        }
        // Default reply is an error code; it is replaced by a success reply only at the very end.
        String str = "{" + MessageObject.stringify("1", "!", true) + "}";
        List list = new ArrayList();
        Map map = new HashMap();
        Table table = tableMapper.selectByPrimaryKey(id);
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(id);
        // Sorting by order_id fixes both the select column order and the key order inside each row
        // map.
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> listTableMetaData = tableMetaDataMapper.selectByExample(tableMetaDataExample);
        if (listTableMetaData == null || listTableMetaData.size() == 0) {
            str = "{" + MessageObject.stringify("1", "可显示的字段为空,不能查询!", true) + "}";
            return str;
        }
        StringBuilder sbf = new StringBuilder();
        List columsList = new ArrayList();
        List columsChina = new ArrayList();
        List allColumsList = new ArrayList();
        List allColumsChina = new ArrayList();
        String primaryKey = "";
        String chinaPrimaryKey = "";
        for (TableMetaData tableMetaData : listTableMetaData) {
            // Each column is written as table.`field` for the MySQL select list; the Oracle branch
            // strips the backticks again.
            sbf.append(table.getDataTableName().concat(".").concat("`").concat(tableMetaData.getFieldName().concat("`"))).append(",");
            // Only fields with isShow "1" go to the visible lists; the all-columns lists hold
            // every field and are the ones that accept filter and sort fields.
            if ("1".equals(tableMetaData.getIsShow())) {
                columsList.add(tableMetaData.getFieldName());
                columsChina.add(tableMetaData.getDescription());
            }
            // If more than one field is marked "true", the last one in order_id order wins.
            if ("true".equals(tableMetaData.getIsPrimarykey())) {
                primaryKey = tableMetaData.getFieldName();
                chinaPrimaryKey = tableMetaData.getDescription();
            }
            allColumsList.add(tableMetaData.getFieldName());
            allColumsChina.add(tableMetaData.getDescription());
        }
        // First element of the data list: "rows" holds descriptions of shown fields, "chinaRows"
        // their field names, and "allChiaRows" and "allRows" the same for all fields.
        map.put("rows", columsChina);
        map.put("chinaRows", columsList);
        map.put("allChiaRows", allColumsChina);
        map.put("allRows", allColumsList);
        list.add(map);
        String queryParam = sbf.toString();
        queryParam = queryParam.substring(0, queryParam.length() - 1);
        System.out.println(queryParam);
        //获取要操作的逻辑库以及物理库
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
        if (null == dataSource) {
            str = "{" + MessageObject.stringify("1", "未查到相应数据源,不能查询!", true) + "}";
            return str;
        }
        // params is filled only while building the data query; the count query appends the same
        // conditions in the same order, so the same list binds both statements.
        StringBuilder sql = new StringBuilder();
        StringBuilder sql2 = new StringBuilder();
        //模糊查询条件的参数值,数据查询和总数查询共用
        List<String> params = new ArrayList<>();
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            // Oracle pages through rownum: the inner query numbers the filtered rows as RN and the
            // outer query keeps a range, aliasing the inner result with the data table name.
            sql.append("select " + queryParam.replaceAll("`", "") + " from ");
            sql.append("(select  t.*, rownum RN from ").append(table.getName()).append(" t ");
            sql.append(" where 1=1");
            if (null != jsonObject) {
                // Loops size/2 times, so extra keys also count: {sortField, sortType, field1,
                // value1} gives size 4 and i from 1 to 2; field2 is missing, becomes "" and is
                // skipped. A field is used only if it is one of the table's field names, and its
                // value is bound as %value%.
                for (int i = 1; i <= jsonObject.size() / 2; i++) {
                    field = jsonObject.getString("field" + i) == null ? "" : jsonObject.getString("field" + i).trim();
                    value = jsonObject.getString("value" + i) == null ? "" : jsonObject.getString("value" + i).trim();
                    if (allColumsList.contains(field) && StringUtils.isNotBlank(value)) {
                        sql.append(" and ").append("t.").append(field).append(" like ?");
                        params.add("%" + value + "%");
                    }
                }
            }
            if (allColumsList.contains(sortField) && StringUtils.isNotBlank(sortType)) {
                sql.append(" order by ").append(sortField).append(" ").append(sortType);
            }
            sql.append(") ").append(table.getDataTableName());
            // Example: page 2 with pageSize 10 gives RN between 11 and 20. Both values are parsed
            // here without a check, so they must be numeric.
            sql.append(" where RN between ").append(((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize)) + 1).append(" and ").append(Integer.parseInt(pageSize) * Integer.parseInt(page));


            sql2.append("select count(*) as total from ").append(table.getName()).append(" t");
            sql2.append(" where 1=1");
            if (null != jsonObject) {
                for (int i = 1; i <= (jsonObject.size() / 2); i++) {
                    field = jsonObject.getString("field" + i) == null ? "" : jsonObject.getString("field" + i).trim();
                    value = jsonObject.getString("value" + i) == null ? "" : jsonObject.getString("value" + i).trim();
                    if (allColumsList.contains(field) && StringUtils.isNotBlank(value)) {
                        sql2.append(" and ").append("t.").append(field).append(" like ?");
                    }
                }
            }
        } else if ("mysql".equals(dataSource.getType())) {
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select ");
            sql.append(queryParam);
            sql.append(" from ");
            sql.append(table.getName());
            sql.append(" where 1=1");
            if (null != jsonObject) {
                for (int i = 1; i <= jsonObject.size() / 2; i++) {
                    field = jsonObject.getString("field" + i) == null ? "" : jsonObject.getString("field" + i).trim();
                    value = jsonObject.getString("value" + i) == null ? "" : jsonObject.getString("value" + i).trim();
                    if (allColumsList.contains(field) && StringUtils.isNotBlank(value)) {
                        sql.append(" and ").append(field).append(" like ?");
                        params.add("%" + value + "%");
                    }
                }
            }
            if (allColumsList.contains(sortField) && StringUtils.isNotBlank(sortType)) {
                sql.append(" order by ").append(sortField).append(" ").append(sortType);
            }
            // MySQL skips paging when page is "0" or blank; otherwise page 3 with pageSize 10
            // gives limit 20,10.
            if (!("0".equals(page)) && StringUtils.isNotBlank(page)) {
                sql.append(" limit ").append(((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize))).append(",").append(pageSize);
            }

            // The count query has no paging or sorting, so total covers all rows that match the
            // filters.
            sql2.append("select count(*) as total from ").append(table.getName());
            sql2.append(" where 1=1");
            if (null != jsonObject) {
                for (int i = 1; i <= jsonObject.size() / 2; i++) {
                    field = jsonObject.getString("field" + i) == null ? "" : jsonObject.getString("field" + i).trim();
                    value = jsonObject.getString("value" + i) == null ? "" : jsonObject.getString("value" + i).trim();
                    if (allColumsList.contains(field) && StringUtils.isNotBlank(value)) {
                        sql2.append(" and ").append(field).append(" like ?");
                    }
                }
            }
        }
        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;


        System.out.println("-----------------------------------------------------" + sql.toString());


        try {
            // Without a connection an error reply is returned before any statement is prepared.
            conn = druidDataSource.getConnection();
        } catch (Exception e) {
            logger.error("error:".concat(e.getMessage()));
            str = "{" + MessageObject.stringify("1", "数据源有误,请检查数据源连接是否可用", true) + "}";
            return str;
        }

        try {
            ps = conn.prepareStatement(sql.toString());
            for (int p = 0; p < params.size(); p++) {
                ps.setString(p + 1, params.get(p));
            }
            rs = ps.executeQuery();
            List rsList = new ArrayList();
            map = new HashMap();
            // Each row becomes an ordered map keyed by field description; if two fields share a
            // description, the later one overwrites the earlier.
            while (rs.next()) {
                Map dataMap = new LinkedHashMap();
                for (TableMetaData tableMetaData : listTableMetaData) {
                    if (!("datetime".equals(tableMetaData.getFieldType()))) {
                        dataMap.put(tableMetaData.getDescription(), rs.getString(tableMetaData.getFieldName()));
                    } else {
                        // datetime values are cut at the first dot, which drops a
                        // fractional-seconds suffix such as .0.
                        dataMap.put(tableMetaData.getDescription(), StringUtils.substringBefore(rs.getString(tableMetaData.getFieldName()), "."));
                    }
                }
                rsList.add(dataMap);
            }
            map.put("dataSource", rsList);
            // Second element of the data list is {dataSource: rows}; the third, added below, is
            // {total: [{total: n}]}.
            list.add(map);

            // The count statement reuses params; its placeholders were appended in the same order
            // as in the data query, so placeholder i matches params entry i in both.
            ps = conn.prepareStatement(sql2.toString());
            for (int p = 0; p < params.size(); p++) {
                ps.setString(p + 1, params.get(p));
            }
            rs = ps.executeQuery();
            rsList = new ArrayList();
            map = new HashMap();
            while (rs.next()) {
                Map totalMap = new LinkedHashMap();
                totalMap.put("total", rs.getInt("total"));
                rsList.add(totalMap);
            }
            map.put("total", rsList);
            list.add(map);
        } catch (SQLException e) {
            logger.error("error:".concat(e.getMessage()));

            str = "{" + MessageObject.stringify("1", "查询异常!", true) + "}";
            return str;
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        // Final reply: the data list, the data table name, the primary key field name and its
        // description, and a success message from I18n.
        str = "{\"data\":" + JSON.toJSONString(list) + "," + "\"tableName\":" + JSON.toJSONString(table.getDataTableName())
                + "," + "\"primaryKey\":" + JSON.toJSONString(primaryKey) + "," + "\"chinaPrimaryKey\":" + JSON.toJSONString(chinaPrimaryKey) +"," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
        return str;
    }

    /**
     * 根据主键判断导入方式
     *
     * @param list
     * @param id
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public String importExcel(List list, String id) {
        String str = "{" + MessageObject.stringify("0", "导入数据成功!", true) + "}";
        //获取首条数据插入主键对应的值
        Map<String, Object> map = new HashMap();
        // An empty import returns code 0 with a message and does not touch the database.
        if (null == list || list.size() == 0) {
            str = "{" + MessageObject.stringify("0", "导入的模板里没有数据,请填写后在导入!", true) + "}";
            return str;
        }
        // Columns are decided by the first row alone; elements are parsed from their toString()
        // here and cast to Map below, so each one has to be a Map whose text form is JSON.
        map = (Map) JSON.parse(list.get(0).toString());
        Set<String> fieldSet = new HashSet();
        Table table = tableMapper.selectByPrimaryKey(id);
        //查询字段信息,获取主键字段
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andIsPrimarykeyEqualTo("true");
        tableMetaDataExampleCriteria.andTableIdEqualTo(id);
        tableMetaDataExample.setOrderByClause(" order_id asc");
        // The key is the first field flagged "true" in order_id order; without one the import is
        // refused.
        List<TableMetaData> listTableMetaData = tableMetaDataMapper.selectByExample(tableMetaDataExample);
        if (null == listTableMetaData || listTableMetaData.size() == 0) {
            str = "{" + MessageObject.stringify("1", "请将主键设置为显示状态,在进行导入操作!", true) + "}";
            return str;
        }

        StringBuilder sbf = new StringBuilder();
        List columsList = new ArrayList();
        boolean flag = false;
        String primaryKey = listTableMetaData.get(0).getFieldName();
        // The key column is forced into the first row's key set so it is always part of the column
        // list, even when the sheet has no key column.
        if(!map.containsKey(primaryKey)){
            map.put(primaryKey, "");
        }
        TableMetaDataExample fieldExample = new TableMetaDataExample();
        fieldExample.createCriteria().andTableIdEqualTo(id);
        Set<String> tableFields = new HashSet<String>();
        for (TableMetaData tableMetaData : tableMetaDataMapper.selectByExample(fieldExample)) {
            tableFields.add(tableMetaData.getFieldName());
        }
        // Only keys that are field names of this table become columns, so unknown headers are
        // dropped. Because fieldSet is a HashSet the column order is unspecified, but queryParam
        // and columsList are built in the same loop and stay aligned.
        for (String key : map.keySet()){
            if (tableFields.contains(key)) {
                fieldSet.add(key);
            }
        }
        for (String field : fieldSet) {
            sbf.append(table.getDataTableName().concat(".").concat(field)).append(",");
            columsList.add(field);
        }
        String queryParam = sbf.toString();
        queryParam = queryParam.substring(0, queryParam.length() - 1);
        System.out.println(queryParam);
        //获取要操作的逻辑库以及物理库
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
        if (null == dataSource) {
            str = "{" + MessageObject.stringify("1", "没有找到对应的数据源!", true) + "}";
            return str;
        }

        System.out.println(columsList);
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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
        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());

        DruidPooledConnection conn = null;
        StringBuffer sqlBuffer = new StringBuffer();
        logger.info("这里开始插入数据---------------------------------------------------------");
        // Counters for the final message; primaryValue keeps the current row's key so the failure
        // branch knows which counter to correct.
        int insertCount = 0;
        int faildCount = 0;
        int updateCount = 0;
        String primaryValue = "";
        try {
            conn = druidDataSource.getConnection();
            String excutSql = "";
            //数据遍历
            for (int i = 0; i < list.size(); i++) {
                // A fresh key is generated for each row and used only when that row has no key
                // value.
                String uuid = DigitalNumberContext.generate("Key_Guid");
                String s = JSON.toJSONString(list.get(i));
                JSONObject jsonReq = JSON.parseObject(s);
                // A blank key value leads to an insert; a non-blank one to a lookup followed by an
                // update or an insert.
                primaryValue = jsonReq.getString(primaryKey);

                //无主键值,执行插入新数据
                if (StringUtils.isBlank(primaryValue)) {
                    //向list重新设置主键id值
                    ((Map) list.get(i)).put(primaryKey, uuid);
                    //拼接insert语句
                    insertCount++;
                    // The generated key was just written back into the list element, so the PgSQL
                    // sync later sees the same key as the inserted row.
                    excutSql = getInsertSql(table, columsList, primaryKey, queryParam, sqlBuffer, uuid, jsonReq);
                    executeUpdate(conn, excutSql, getInsertParams(columsList, primaryKey, uuid, jsonReq), false);
                }
                logger.info("----------------------------------------excutSql:" + excutSql);
                //有主键值,执行检查,修改方案
                if (StringUtils.isNotBlank(primaryValue)) {
                    // sqlBuffer is shared with getInsertSql and has to be empty here; it is
                    // cleared after the lookup, at the end of each row, and getInsertSql appends
                    // to it.
                    sqlBuffer.append("select * from ").append(table.getDataTableName()).append(" where ").append(primaryKey).append("=?");
                    excutSql = sqlBuffer.toString();

                    //执行查询语句
                    boolean exists;
                    try (PreparedStatement query = conn.prepareStatement(excutSql)) {
                        query.setString(1, primaryValue);
                        try (ResultSet rs = query.executeQuery()) {
                            // exists is true when at least one row already has this key.
                            exists = rs.next();
                        }
                    }
                    sqlBuffer.setLength(0);

                    //存在数据,执行update语句
                    if (exists) {
                        updateCount++;

                        sqlBuffer.append("update ").append(table.getDataTableName());
                        sqlBuffer.append(" set ");

                        List<String> updateParams = new ArrayList<String>();
                        // Every imported column, key included, is set to the row's value as text,
                        // or null when absent, and the key is added for the where clause: columns
                        // a,b with key a give update t set a=?,b=? where a=? and params [a, b, a].
                        for (int j = 0; j < columsList.size(); j++) {
                            Object columnValue = jsonReq.get(columsList.get(j));
                            sqlBuffer.append(columsList.get(j)).append("=?");
                            updateParams.add(columnValue == null ? null : String.valueOf(columnValue));
                            sqlBuffer.append(",");
                        }
                        updateParams.add(primaryValue);
                        excutSql = sqlBuffer.substring(0, sqlBuffer.length() - 1).concat(" ").concat("where ").concat(primaryKey).concat("=?");
                        logger.info("---------------------------------------------------------updateExcutSql:" + excutSql);
                        executeUpdate(conn, excutSql, updateParams, false);
                    } else {
                        //创建insert语句插入新数据
                        insertCount++;
                        // Key given but no row found: the row is inserted with its own key, since
                        // getInsertParams keeps a non-blank value.
                        excutSql = getInsertSql(table, columsList, primaryKey, queryParam, sqlBuffer, uuid, jsonReq);
                        executeUpdate(conn, excutSql, getInsertParams(columsList, primaryKey, uuid, jsonReq), false);
                    }
                }

                //重置sqlBuffer语句
                sqlBuffer.setLength(0);
                excutSql = "";
            }
            //同步数据到PgSQL
            if("steel_corporation".equals(table.getDataTableName())){
                // The whole list is mirrored into PgSQL only after every row succeeded; errors
                // inside the sync are handled there and never reach this catch.
                syncImportSteelCorporationOfPgSQL(list,table,columsList,primaryKey);
            }
        } catch (SQLException e) {
            //插入失败条数
            faildCount = list.size() - insertCount - updateCount + 1;
            // The failing row's counter was already incremented before its statement threw, so one
            // is added to faildCount and that counter is reduced. Example: 5 rows, rows 1 and 2
            // inserted, row 3 fails on insert: insertCount 3 gives faildCount 5-3-0+1 = 3, then
            // insertCount becomes 2, reporting 2 new, 0 updated, 3 failed.
            if (StringUtils.isBlank(primaryValue)) {
                insertCount--;
            } else {
                updateCount--;
            }

            // Asks the connection to roll back; a failure of that is logged through KernelContext.
            try {
                //回滚本次操作
                conn.rollback();
            } catch (SQLException e1) {
                KernelContext.getLog().error("操作数据失败：".concat(e1.getMessage()));
            }
            logger.error(e.getMessage());
        } finally {
            // Closes the connection and the pool created for this call, then discards the
            // connection from the pool.
            if (null != conn) {
                try {
                    conn.close();
                    druidDataSource.close();
                    druidDataSource.discardConnection(conn);
                } catch (SQLException e) {
                    KernelContext.getLog().error("操作数据失败：".concat(e.getMessage()));
                }
            }
        }

        // The reply uses code 0 even after a failure, so callers have to read the counts.
        str = "{" + MessageObject.stringify("0", "导入数据成功,共处理数据" + list.size() + "条," +
                "新增" + insertCount + "条," +
                "更新" + updateCount + "条," +
                "失败" + faildCount + "条.", true) + "}";
        return str;
    }


    /**
     * 批量导入数据时,执行插入数据语句
     *
     * @param table
     * @param columsList
     * @param primaryKey
     * @param queryParam
     * @param sqlBuffer
     * @param uuid
     * @param jsonReq
     * @return
     */
    private String getInsertSql(Table table, List columsList, String primaryKey, String queryParam, StringBuffer sqlBuffer, String uuid, JSONObject jsonReq) {
        // Builds insert into t(<queryParam>) values (?,?,...) with one placeholder per column,
        // appended to the shared sqlBuffer, which must be empty on entry. Columns a,b give insert
        // into t(t.a,t.b) values (?,?).
        sqlBuffer.append("insert into ").append(table.getDataTableName());
        sqlBuffer.append("(");
        sqlBuffer.append(queryParam);
        sqlBuffer.append(")");
        sqlBuffer.append(" values ");
        sqlBuffer.append("(");
        for (int col = 0; col < columsList.size(); col++) {
            sqlBuffer.append("?").append(",");
        }
        return sqlBuffer.substring(0, sqlBuffer.length() - 1).concat(")");
    }

    /**
     * Values come out in columsList order to match the placeholders of getInsertSql; the key
     * column gets uuid when missing or empty, other missing values bind as null, and the rest as
     * String.valueOf.
     */
    private List<String> getInsertParams(List columsList, String primaryKey, String uuid, JSONObject jsonReq) {
        List<String> params = new ArrayList<String>();
        for (Object column : columsList) {
            Object value = jsonReq.get(column);
            if (primaryKey.equals(column) && (null == value || "".equals(value))) {
                params.add(uuid);
            } else {
                params.add(value == null ? null : String.valueOf(value));
            }
        }
        return params;
    }

    /**
     * Prepares, binds and runs one statement, closing it through try-with-resources, and returns
     * the affected row count. With untyped each value is bound by setObject with Types.OTHER, as
     * the PgSQL upsert does; otherwise by setString.
     */
    private int executeUpdate(Connection conn, String sql, List<String> params, boolean untyped) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int p = 0; p < params.size(); p++) {
                if (untyped) {
                    ps.setObject(p + 1, params.get(p), Types.OTHER);
                } else {
                    ps.setString(p + 1, params.get(p));
                }
            }
            return ps.executeUpdate();
        }
    }

    @DataSourceName(value = "pgsde")
    public String syncImportSteelCorporationOfPgSQL(List list,Table table,List columnList,String primaryKey){
        // The target table name and the PostgreSQL connection settings come from Environment
        // properties, not from a DataSource row.
        String tableName=env.getProperty("pgsql.pgsde.gcwz");
        DruidDataSource druidDataSource = DBUtils.getDataSource(env.getProperty("spring.datasource.pgsde.url"),
                env.getProperty("spring.datasource.pgsde.username"),
                env.getProperty("spring.datasource.pgsde.password"));
        DruidPooledConnection conn = null;
        StringBuffer excuteSql = new StringBuffer();
        StringBuffer insertColumns = new StringBuffer();
        StringBuffer insertValues = new StringBuffer();
        StringBuffer  updateSql = new StringBuffer();
        try {
            //创建数据库连接
            conn = druidDataSource.getConnection();
            //手动提交
            conn.setAutoCommit(false);
            // One upsert per row, committed right after it, so earlier rows stay written if a
            // later one fails.
            for (int i=0;i<list.size();i++){
                JSONObject jsonObject = JSON.parseObject(list.get(i).toString());
                List<String> insertParams = new ArrayList<String>();
                List<String> updateParams = new ArrayList<String>();
                // For columns a,b and key a the statement is insert into T(a,b) values(?,?) on
                // conflict(a)do update set a=?,b=?, and the params are the row's values twice: [a,
                // b, a, b].
                for(int j=0;j<columnList.size();j++){
                    String curColmun = (String) columnList.get(j);
                    //拼接插入的字段
                    insertColumns.append(curColmun).append(",");
                    //拼接插入字段对应的数据
                    insertValues.append("?").append(",");
                    insertParams.add(jsonObject.getString(curColmun));
                    //拼接更新的SQL
                    updateSql.append(curColmun+"=?").append(",");
                    updateParams.add(jsonObject.getString(curColmun));
                }
                //去掉多余的逗号
                String insertColumnsStr = insertColumns.toString().substring(0, insertColumns.toString().length() - 1);
                String insertValuesStr = insertValues.toString().substring(0, insertValues.toString().length() - 1);
                String updateSqlStr = updateSql.toString().substring(0, updateSql.toString().length() - 1);

                //拼接SQL
                excuteSql.append("insert into "+tableName+"("+insertColumnsStr+")"+" values("+insertValuesStr+") on conflict("+primaryKey+")");
                excuteSql.append( "do update set "+updateSqlStr);
                logger.info("同步PgSQL钢厂信息执行SQL:----------------------------------------------"+excuteSql);

                //执行语句
                insertParams.addAll(updateParams);
                executeUpdate(conn, excuteSql.toString(), insertParams, true);

                //重置拼接参数值
                excuteSql = new StringBuffer();
                // The buffers are replaced for each row, so text from the previous row is not
                // carried into the next statement.
                insertColumns = new StringBuffer();
                insertValues = new StringBuffer();
                updateSql = new StringBuffer();
                conn.commit();
            }
        } catch (Exception e){
            // Any exception ends the loop and rolls back the uncommitted row; the method still
            // returns "success".
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }finally{
            if (null != conn) {
                try {
                    conn.close();
                    druidDataSource.close();
                    druidDataSource.discardConnection(conn);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
        return "success";
    }


    @DataSourceName(value = "pgsde")
    public String syncUpdateSteelCorporationOfPgSQL(JSONObject record, Table table,List<String> list,String primaryKey,boolean isNewAdd,String uuid){


        // Builds either an update by key or an insert for the PgSQL copy of one record whose keys
        // are field names; blank values are written as a literal null instead of a placeholder.
        String tableName=env.getProperty("pgsql.pgsde.gcwz");
        StringBuffer updateSql = new StringBuffer();
        StringBuffer insertSql = new StringBuffer();
        List<String> params = new ArrayList<String>();
        if(!isNewAdd){
            updateSql.append("update ");
            updateSql.append(tableName);
            updateSql.append(" set ");
            for(String key:list){
                updateSql.append(key);
                updateSql.append("=");
                if(table.equals(key)){
                    continue;
                }
                // The four numeric column names get the same treatment as the other columns: blank
                // gives null, otherwise a bound value.
                if("longitude".equals(key)||"latitude".equals(key)||"estimated_capacity".equals(key)||"total_capacity".equals(key)){
                    if(StringUtils.isNotBlank(record.getString(key))){
                        updateSql.append("?");
                        params.add(record.getString(key));
                    }else{
                        updateSql.append("null");
                    }
                }else if(StringUtils.isBlank(record.getString(key))){
                    updateSql.append("null");
                }else {
                    updateSql.append("?");
                    params.add(record.getString(key));
                }
                updateSql.append(",");
            }
            // Cuts the trailing comma, then adds where key=? with the record's key value as the
            // last parameter.
            updateSql = new StringBuffer(updateSql.substring(0, updateSql.length() -1));
            updateSql.append(" where ");
            updateSql.append(primaryKey);
            updateSql.append("=");
            updateSql.append("?");
            params.add(record.getString(primaryKey));
            logger.info("updateSql:--------------------------------------------------------------------" + updateSql);

        }else{
            insertSql.append("insert into ");
            insertSql.append(tableName);
            insertSql.append("(");
            for(String key:list){
                insertSql.append(key).append(",");
            }
            insertSql = new StringBuffer(insertSql.substring(0, insertSql.length() -1));
            insertSql.append(")");
            insertSql.append(" values ");
            insertSql.append("(");
            for(String key:list){
                String value = record.getString(key);
                // A new record without a key uses the uuid that saveTableData generated for it, so
                // both databases get the same key.
                if(primaryKey.equals(key)&&StringUtils.isBlank(value)){
                    value=uuid;
                }
                if("longitude".equals(key)||"latitude".equals(key)||"estimated_capacity".equals(key)||"total_capacity".equals(key)){
                    if(StringUtils.isNotBlank(value)){
                        insertSql.append("?");
                        params.add(value);
                    }else{
                        insertSql.append("null");
                    }
                }else if(StringUtils.isBlank(value)){
                    insertSql.append("null");
                }else {
                    insertSql.append("?");
                    params.add(value);
                }
                insertSql.append(",");
            }
            insertSql = new StringBuffer(insertSql.substring(0, insertSql.length() -1));
            insertSql.append(")");
            logger.info("insertSql:--------------------------------------------------------------------" + insertSql);
        }

        DruidDataSource druidDataSource = DBUtils.getDataSource(env.getProperty("spring.datasource.pgsde.url"),
                env.getProperty("spring.datasource.pgsde.username"),
                env.getProperty("spring.datasource.pgsde.password"));
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        try {
            //创建数据库连接
            conn = druidDataSource.getConnection();
            // isNewAdd decides which buffer was filled, so the non-empty one is prepared.
            if(StringUtils.isNotBlank(updateSql.toString())){
                ps = conn.prepareStatement(updateSql.toString());
            }else if(StringUtils.isNotBlank(insertSql.toString())){
                ps = conn.prepareStatement(insertSql.toString());
            }
            for (int p = 0; p < params.size(); p++) {
                // Values are bound with Types.OTHER, as in the import upsert.
                ps.setObject(p + 1, params.get(p), Types.OTHER);
            }
            ps.executeUpdate();
            logger.info("sample_steel_corporation=================steel_corporation同步PgSQL数据成功！！！");

        }catch (Exception e){
            try {
                logger.info("sample_steel_corporation=================steel_corporation同步PgSQL数据失败！！！"+e.toString());
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }finally {
            DBUtils.closeConn(conn, ps,null, druidDataSource);
        }
        return "";
    }


    @DataSourceName(value = "pgsde")
    public String syncDeleteSteelCorporationOfPgSQL(Table table,String primaryKey,String dataId){

        String tableName=env.getProperty("pgsql.pgsde.gcwz");
        DruidDataSource druidDataSource = DBUtils.getDataSource(env.getProperty("spring.datasource.pgsde.url"),
                env.getProperty("spring.datasource.pgsde.username"),
                env.getProperty("spring.datasource.pgsde.password"));
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        try {
            //创建数据库连接
            conn = druidDataSource.getConnection();
            // Deletes the mirror row whose key equals the key of the row removed from the source
            // table.
            ps = conn.prepareStatement("delete from "+tableName+" where "+primaryKey+" = ?");
            ps.setString(1, dataId);
            logger.info("deleteSql:--------------------------------------------------------------------" + ps.toString());
            ps.executeUpdate();
            logger.info("sample_steel_corporation=================steel_corporation删除PgSQL数据成功！！！");

        }catch (Exception e){
            try {
                logger.info("sample_steel_corporation=================steel_corporation删除PgSQL数据失败！！！");
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }finally {
            DBUtils.closeConn(conn, ps,null, druidDataSource);
        }
        return "";
    }

    /**
     * 根据主键删除数据
     *
     * @param tableId
     * @param record
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public String deleteData(String tableId, String record) {
        String str = "{" + MessageObject.stringify("0", "删除数据成功!", true) + "}";
        Table table = tableMapper.selectByPrimaryKey(tableId);
        //获取要操作的逻辑库以及物理库
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
        //通过tableId查询主键,操作删除
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(tableId);
        tableMetaDataExampleCriteria.andIsPrimarykeyEqualTo("true");
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> listTableMetaData = tableMetaDataMapper.selectByExample(tableMetaDataExample);
        // Without a field flagged "true" nothing is deleted and a refusal is returned.
        if (null == listTableMetaData || listTableMetaData.size() == 0) {
            str = "{" + MessageObject.stringify("1", "请将主键设置为显示状态,在进行删除!", true) + "}";
            return str;
        }
        String primaryKey = listTableMetaData.get(0).getFieldName();
        // record is a row as shaped by findAllData, keyed by field descriptions, so the key value
        // is read under the key field's description.
        String dataId = (String) JSON.parseObject(record).get(listTableMetaData.get(0).getDescription());
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        StringBuffer deleteSql = new StringBuffer();
        deleteSql.append("delete from ").append(table.getDataTableName()).append(" where ").append(primaryKey).append("=")
                .append("?");
        try {
            conn = druidDataSource.getConnection();
            ps = conn.prepareStatement(deleteSql.toString());
            ps.setString(1, dataId);
            ps.executeUpdate();

            //删除数据同步PgSQL钢厂信息
            if("steel_corporation".equals(table.getDataTableName())){
                // The PgSQL delete runs only after the source delete succeeded, and only for the
                // steel_corporation table.
                syncDeleteSteelCorporationOfPgSQL(table,primaryKey,dataId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            str = "{" + MessageObject.stringify("1", "删除数据异常!", true) + "}";
            return str;
        } finally {
            DBUtils.closeConn(conn, ps, null, druidDataSource);
        }

        return str;
    }

    /**
     * 保存表数据,isNewAdd为true时插入数据,否则按主键修改数据
     *
     * @param tableId
     * @param array
     * @param id
     * @return
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public String saveTableData(String tableId, JSONArray array, String id,Boolean isNewAdd) {
        String str = "{" + MessageObject.stringify("0", "保存数据成功!", true) + "}";

        Table table = tableMapper.selectByPrimaryKey(tableId);

        //获取要操作的逻辑库以及物理库
        String datasourceId = table.getDatasourceId();
        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);

        //查询字段信息
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(tableId);
        tableMetaDataExampleCriteria.andIsPrimarykeyEqualTo("true");
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> primaryKeyList = tableMetaDataMapper.selectByExample(tableMetaDataExample);
        if (null == primaryKeyList || primaryKeyList.size() == 0) {
            str = "{" + MessageObject.stringify("1", "请将主键设置为显示状态,再进行修改!", true) + "}";
            return str;
        }
        // The key is the first field flagged "true" in order_id order.
        String primaryKey = primaryKeyList.get(0).getFieldName();

        tableMetaDataExample = new TableMetaDataExample();
        tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        // Only fields with isKeyField "1" are written; they form the column list for both the
        // insert and the update.
        tableMetaDataExampleCriteria.andIsKeyFieldEqualTo("1");
        tableMetaDataExampleCriteria.andTableIdEqualTo(tableId);
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> listTableMetaData = tableMetaDataMapper.selectByExample(tableMetaDataExample);

        //循环List插入
        List<String> list = new ArrayList<String>();
        List<String> chinaList = new ArrayList<String>();
        List<String> numberList = new ArrayList<String>();
        List<String> dateList = new ArrayList<String>();
        for (TableMetaData tableMetaData : listTableMetaData) {
            String fieldType = tableMetaData.getFieldType();
            // Types are classified by a substring test on the joined type names, so int, float,
            // decimal and also fragments such as dec match.
            if ("int,float,double,decimal".contains(fieldType)) {
                numberList.add(tableMetaData.getFieldName());
            } else if ("date,datetime".contains(fieldType)) {
                dateList.add(tableMetaData.getFieldName());
            }
            // list holds field names and chinaList the matching descriptions at the same index;
            // incoming records are keyed by description.
            list.add(tableMetaData.getFieldName());
            chinaList.add(tableMetaData.getDescription());
        }
        StringBuffer valueTemp = new StringBuffer();
        List<String> uuids = new ArrayList<String>();
        //拼接jdbcUrl
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        if ("oracle".equals(dataSource.getType())) {
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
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

        DruidDataSource druidDataSource = DBUtils.getDataSource(
                jdbcUrl.toString(),
                dataSource.getUsername(),
                dataSource.getPassword());
        DruidPooledConnection conn = null;
        List<String> updateList = new ArrayList<String>();
        List<String> insertList = new ArrayList<String>();
        List<List<String>> updateParamList = new ArrayList<List<String>>();
        List<List<String>> insertParamList = new ArrayList<List<String>>();
        for (int j = 0; j < array.size(); j++) {

            JSONObject record = JSON.parseObject(array.get(j).toString());
            String uuid = DigitalNumberContext.generate("Key_Guid");
            // Keys are generated per record and kept in array order so the PgSQL sync can reuse
            // the key each inserted record received.
            uuids.add(uuid);

            //每条记录重新拼接values
            valueTemp.setLength(0);
            List<String> valueParams = new ArrayList<String>();
            // Insert values: a blank key becomes the generated uuid, other blanks become a literal
            // null, the rest are bound. Fields id,name with id blank and name x give values ?,?
            // with params [uuid, x].
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                String value = (String) record.get(chinaList.get(i));
                if (primaryKey.equals(key) && StringUtils.isBlank(value)) {
                    valueTemp.append("?,");
                    valueParams.add(uuid);
                } else if (StringUtils.isBlank(value)) {
                    valueTemp.append("null,");
                } else {
                    valueTemp.append("?,");
                    valueParams.add(value);
                }
            }
            String values = "";
            if (valueTemp.length() > 0) {
                values = valueTemp.substring(0, valueTemp.length() - 1);
            }

            //修改和新增中的 sql拼接
            StringBuffer excuSql = new StringBuffer();
            StringBuffer insertSql = new StringBuffer();

            if(!isNewAdd){
                List<String> updateParams = new ArrayList<String>();
                excuSql.append("update ");
                excuSql.append(table.getDataTableName());
                excuSql.append(" set ");
                for (int i = 0; i < list.size(); i++) {
                    // The key column is left out of the set list when its value is blank. Each
                    // other column reads the record by field name first and by description when
                    // that is missing; both empty gives null.
                    if (primaryKey.equals(list.get(i)) && StringUtils.isBlank(record.get(chinaList.get(i)).toString())) {
                        continue;
                    }
                    // No comma follows the field at the last index of the key-field list.
                    if (i == listTableMetaData.size() - 1) {
                        excuSql.append(table.getDataTableName().concat(".").concat(list.get(i).toString()));
                        excuSql.append("=");
                        if (StringUtils.isEmpty(record.getString(list.get(i))) && StringUtils.isEmpty(record.getString(chinaList.get(i)))) {
                            excuSql.append("null");
                        } else {
                            excuSql.append("?");
                            updateParams.add(String.valueOf(record.get(list.get(i)) == null ? record.get(chinaList.get(i)) : record.get(list.get(i))));
                        }
                    } else {
                        excuSql.append(table.getDataTableName().concat(".").concat(list.get(i).toString()));
                        excuSql.append("=");
                        if (StringUtils.isEmpty(record.getString(list.get(i))) && StringUtils.isEmpty(record.getString(chinaList.get(i)))) {
                            excuSql.append("null");
                        } else {
                            excuSql.append("?");
                            updateParams.add(String.valueOf(record.get(list.get(i)) == null ? record.get(chinaList.get(i)) : record.get(list.get(i))));
                        }
                        excuSql.append(",");
                    }
                }
                excuSql.append(" where ");
                excuSql.append(primaryKey);
                excuSql.append("=");
                excuSql.append("?");
                // The where value comes from the record entry named by id.
                updateParams.add(String.valueOf(record.get(id)));
                logger.info("excuSql:--------------------------------------------------------------------" + excuSql);
                updateList.add(excuSql.toString());
                updateParamList.add(updateParams);

            }else{
                insertSql.append("insert into ");
                insertSql.append(table.getDataTableName());
                insertSql.append("(").append(StringUtils.join(list, ",")).append(")");
                insertSql.append(" values ");
                insertSql.append("(");
                insertSql.append(values);
                insertSql.append(")");
                logger.info("insertSql:--------------------------------------------------------------------" + insertSql);
                insertList.add(insertSql.toString());
                insertParamList.add(valueParams);

            }

        }
        try {
            conn = druidDataSource.getConnection();
            // The statements of one call run with auto-commit off and are committed together once
            // all have run; isNewAdd decides which list was filled, so either updates or inserts
            // run, never both.
            conn.setAutoCommit(false);
            if(updateList.size()>0){
                for (int k = 0; k < updateList.size(); k++) {
                    executeUpdate(conn, updateList.get(k), updateParamList.get(k), false);
                }
            }else if(insertList.size()>0){
                for (int k = 0; k < insertList.size(); k++) {
                    executeUpdate(conn, insertList.get(k), insertParamList.get(k), false);
                }
            }
            conn.commit();

            //数据同步PgSQL 钢厂数据
            if("steel_corporation".equals(table.getDataTableName())){
                // A single JSONObject is reused for every record; each pass overwrites all its
                // keys from the current record, turning description keys into field-name keys,
                // before syncing.
                JSONObject  steel_corporation = new JSONObject();
                for (int j = 0; j < array.size(); j++) {
                    JSONObject record = JSON.parseObject(array.get(j).toString());
                    for (int i = 0; i < list.size(); i++) {
                        String key = list.get(i);
                        String value = record.getString(chinaList.get(i));
                        steel_corporation.put(key,value);
                    }
                    syncUpdateSteelCorporationOfPgSQL(steel_corporation,table,list,primaryKey,isNewAdd,uuids.get(j));
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            str = "{" + MessageObject.stringify("1", "修改数据异常,请检查输入的数据是否正常!", true) + "}";
            return str;
        } finally {
            // The connection goes through DBUtils.closeConn before auto-commit is switched back
            // on.
            DBUtils.closeConn(conn, null, null, druidDataSource);
            try {
                if (conn != null) {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 更新
     *
     * @param req
     */
    @Override
    @DataSourceName(value = "ami-bi")
    public void update(JSONObject req) {
        // Changes only the flag column: updateByPrimaryKeySelective receives a Table that holds
        // just id and flag.
        String id = req.getString("id");
        String flag = req.getString("flag");
        Table table = new Table();
        table.setId(id);
        table.setFlag(flag);
        tableMapper.updateByPrimaryKeySelective(table);
    }


    /**
     * 插入操作日志
     *
     * @param dmLog
     * @param entity
     * @param tableMetaData
     * @param type
     * @param str
     * @return
     */
    public String insertDmlog(DmLog dmLog, Table entity, TableMetaData tableMetaData, String type, String str) {
        // Fills a log entry from the table and an optional field, then saves it through
        // dmLogService, whose return value becomes the reply string.
        Date dateTime = DateUtil.getDate();

        //操作实体
        dmLog.setDatasourceId(entity.getDatasourceId());
        dmLog.setTableId(entity.getId());
        dmLog.setTableName(entity.getDataTableName());
        // Table-level actions pass no field, so the field name and id are stored as empty strings.
        dmLog.setTableMetaName(tableMetaData == null ? "" : tableMetaData.getFieldName());
        // Operator priority is one already set on dmLog, then createdBy, then modifiedBy.
        dmLog.setOperator(dmLog.getOperator() == null ? (entity.getCreatedBy() == null ? entity.getModifiedBy() : entity.getCreatedBy()) : dmLog.getOperator());
        dmLog.setOperateType(type);
        dmLog.setOperateTime(dateTime);
        dmLog.setTableMetaId(tableMetaData == null ? "" : tableMetaData.getId());

        try {
            str = dmLogService.save(dmLog, str);
        } catch (Exception e) {
            // On failure the reply becomes a code-0 message and the current transaction is marked
            // rollback-only; that call needs an active Spring transaction, which the callers save
            // and delete provide.
            logger.error("Error:".concat(e.getMessage()));
            str = "{" + MessageObject.stringify("0", "写入操作日志失败!", true) + "}";
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return str;
        }
        return str;
    }
}
