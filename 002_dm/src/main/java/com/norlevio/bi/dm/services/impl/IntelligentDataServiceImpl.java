/*
 * Stores "intelligent data" records and turns their JSON options into display values. The options
 * describe a relative date label, a single value read from an external Oracle or MySQL table, or
 * an arithmetic formula over other records. Records are read and written through the injected
 * mappers. Each query method looks up a data source, a table or view and column metadata by id,
 * builds a JDBC URL and SQL text, and takes a connection from the Druid data source that DBUtils
 * returns. It releases everything through DBUtils.closeConn in a finally block. getIntelligentData
 * picks the date, previewValue or getFormula path from the record's data type, and getFormula
 * calls previewValue once for each record it references. calcTime turns a time dimension and an
 * offset from now into the date string used as a comparison value or as a range bound. The table
 * and chart queries call checkColumns on the open connection before running their SQL.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.mappers.TableMetaDataMapper;
import com.norlevio.bi.dm.mappers.ViewMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.services.IntelligentDataService;
import com.norlevio.bi.dm.utils.DBUtils;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps no mutable state besides the injected mappers. Every method builds its SQL text,
 * parameters, connection, statement and result set as locals.
 */
@Service
public class IntelligentDataServiceImpl implements IntelligentDataService {

    /**
     * Saved records: the ones being saved or previewed, plus other records referenced by id
     * (comparison values, range bounds) or by name (formula operands).
     */
    @Autowired
    private IntelligentDataMapper intelligentDataMapper;

    /**
     * Turns column metadata ids into physical field names, field types and descriptions.
     */
    @Autowired
    private TableMetaDataMapper tableMetaDataMapper;

    /**
     * Turns table ids into physical table names; when an id is not found here, the chart methods
     * retry it as a view id.
     */
    @Autowired
    private TableMapper tableMapper;

    /**
     * Supplies the database type, server, port, service name and credentials used to build each
     * JDBC URL.
     */
    @Autowired
    private DataSourceMapper dataSourceMapper;

    @Autowired
    private ViewMapper viewMapper;

    /**
     * Inserts when the id is blank and updates otherwise, returning the mapper's affected-row
     * count. On insert, a record whose name already exists blocks the insert and 0 is returned, so
     * saving a new record named "A" while "A" exists writes nothing.
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(IntelligentData intelligentData) {
        // One timestamp serves as either the created date or the modified date, depending on the
        // branch taken.
        Date dateTime = DateUtil.getDate();

        IntelligentDataExample intelligentDataExample = new IntelligentDataExample();
        IntelligentDataExample.Criteria criteria = intelligentDataExample.createCriteria();
        criteria.andNameEqualTo(intelligentData.getName());

        // The name check runs only on the insert path; updates go straight to the mapper.
        if (StringUtils.isBlank(intelligentData.getId())) {
            if (intelligentDataMapper.selectByExample(intelligentDataExample).size() > 0) {
                return 0;
            }
            // The id comes from the generator rule "Key_Guid". It is set on the caller's object
            // before insert, so the inserted row carries it and the caller can read it afterwards.
            intelligentData.setId(DigitalNumberContext.generate("Key_Guid"));
            intelligentData.setCreatedDate(dateTime);
            return intelligentDataMapper.insert(intelligentData);
        } else {
            intelligentData.setModifiedDate(dateTime);
            // Selective update writes only the fields that are non-null in the object; a created
            // date left null keeps its stored value.
            return intelligentDataMapper.updateByPrimaryKeySelective(intelligentData);
        }
    }

    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        // Returns the number of deleted rows, which is 0 when the id does not exist.
        return intelligentDataMapper.deleteByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public IntelligentData findOne(String id) {
        return intelligentDataMapper.selectByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public List<IntelligentData> findAll(IntelligentDataExample intelligentDataExample) {

        // The caller builds the criteria; an example with no criteria selects every record.
        return intelligentDataMapper.selectByExample(intelligentDataExample);
    }

    /**
     * Reads a single value from an external table. The record's options give the data source,
     * table, value column, condition column and comparison word, plus the id of another record
     * whose options supply the comparison date. The SQL is "select value from table where
     * condition op 'date'", plus one bound "and field=?" for each extra pair in conditionFiled,
     * ordered by the condition column descending. The first row's value column is returned.
     */
    @Override
    @DataSourceName("ami-bi")
    public String previewValue(IntelligentData intelligentData, JSONObject conditionFiled) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());
        // Default message ("data error!"). It is returned when a lookup fails, when the comparison
        // word is unknown, or when the query throws.
        String result = "数据异常!";
        JSONObject optionsJson = JSON.parseObject(intelligentData.getOptions());

        String choseDataSourceId = optionsJson.getString("choseDataSourceId");
        String choseTable = optionsJson.getString("choseTable");
        String choseMeta = optionsJson.getString("choseMeta");
        String conditionField = optionsJson.getString("conditionField");
        String condition = optionsJson.getString("condition");
        String value = optionsJson.getString("valueCondition");
        String valueConditionId = optionsJson.getString("valueConditionId");

        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        Table table = tableMapper.selectByPrimaryKey(choseTable);
        TableMetaData tableMetaData = tableMetaDataMapper.selectByPrimaryKey(choseMeta);
        TableMetaData conditionMetaData = tableMetaDataMapper.selectByPrimaryKey(conditionField);
        // The comparison value is not stored in this record. It comes from the referenced record's
        // timeDimension and valueConditions, passed through calcTime.
        IntelligentData valueIntelligent = intelligentDataMapper.selectByPrimaryKey(valueConditionId);
        String valueConditions = "";
        // All five lookups must succeed and the condition must be non-blank. Otherwise no
        // connection is opened and the default message is returned.
        if(null != dataSource && null != table && null != tableMetaData && !StringUtils.isBlank(condition) && null != valueIntelligent && null != conditionMetaData){
            String options = valueIntelligent.getOptions();
            JSONObject req = JSON.parseObject(options);
            String timeDimension = req.getString("timeDimension");
            // fastjson's getIntValue yields 0 when the key is absent, so a missing offset means
            // the current period.
            Integer ValueConditions = req.getIntValue("valueConditions");
            // Example: timeDimension "currentMonth" with valueConditions -1 gives the previous
            // month as "yyyy-MM". An unrecognised dimension gives "", so the condition compares
            // against ''.
            valueConditions =calcTime(timeDimension,ValueConditions);
            // The words greater, equal and less map to >, = and <. Values that are already one of
            // those symbols pass through unchanged, and anything else is rejected below.
            if("greater".equals(condition)){
                condition = ">";
            }
            if("equal".equals(condition)){
                condition = "=";
            }
            if("less".equals(condition)){
                condition = "<";
            }
            if (!">".equals(condition) && !"=".equals(condition) && !"<".equals(condition)) {
                return result;
            }

            //拼接sql url 获取特定的 tableMeta
            StringBuilder sql = new StringBuilder();
            // values of the extra conditions, bound as statement parameters
            List<String> params = new ArrayList<>();
            // Only the types "oracle" and "mysql" get a host part in the URL and any SQL text;
            // every other type gets neither.
            StringBuilder jdbcUrl = new StringBuilder();
            jdbcUrl.append("jdbc:");
            jdbcUrl.append(dataSource.getType());
            String className = "";
            if ("oracle".equals(dataSource.getType())) {
                className = "oracle.jdbc.driver.OracleDriver";
                jdbcUrl.append(":thin://@");
                jdbcUrl.append(dataSource.getServer());
                jdbcUrl.append(":");
                jdbcUrl.append(dataSource.getPort());
                jdbcUrl.append(":");
                jdbcUrl.append(dataSource.getService());
                // Table and column names come from metadata records and are concatenated into the
                // text. The computed date is written as a quoted string literal.
                sql.append("select " + tableMetaData.getFieldName() + " from " + table.getDataTableName() + " where " + conditionMetaData.getFieldName() + " " + condition + " '" + valueConditions + "'");

                if(null != conditionFiled) {
                    // Keys are numbered from 1 (conditionField1/valueCondition1, ...). An object
                    // holding n pairs has size 2n, so indices up to 2n-1 are tried. Example: two
                    // pairs give size 4, so i runs 1, 2, 3, and i=3 finds nothing and breaks.
                    for (int i = 1; i < conditionFiled.size(); i++) {
                        String fieldId = conditionFiled.getString("conditionField" + i);
                        String fieldValue = conditionFiled.getString("valueCondition" + i);
                        // The loop stops at the first missing pair, so a gap at pair 2 hides pair
                        // 3 and every later pair.
                        if (null == fieldId || null == fieldValue) break;

                        TableMetaData fieldMata = tableMetaDataMapper.selectByPrimaryKey(fieldId);
                        String field = "";
                        // An unknown metadata id or a blank value skips only that pair; the loop
                        // continues.
                        if (null != fieldMata) field = fieldMata.getFieldName();
                        if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(fieldValue)) {
                            // Only the value is bound through "?". params is filled in the same
                            // order the placeholders are appended, which the 1-based binding below
                            // relies on.
                            sql.append(" and ".concat(field).concat("=?"));
                            params.add(fieldValue);
                        }
                    }
                }
                // Descending order puts the row with the largest condition value that satisfies
                // the comparison first, for example the latest date before the computed one when
                // using "<".
                sql.append(" order by " + conditionMetaData.getFieldName() + " desc");
            } else if ("mysql".equals(dataSource.getType())) {
                className = "com.mysql.jdbc.Driver";
                jdbcUrl.append("://");
                jdbcUrl.append(dataSource.getServer());
                jdbcUrl.append(":");
                jdbcUrl.append(dataSource.getPort());
                jdbcUrl.append("/");
                jdbcUrl.append(dataSource.getService());
                // MySQL form: server:port/service followed by fixed query options for UTF-8,
                // auto-reconnect and no SSL.
                jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
                sql.append("select " + tableMetaData.getFieldName() + " from " + table.getDataTableName() + " where " + conditionMetaData.getFieldName() + " " + condition + " '" + valueConditions + "'");

                if(null != conditionFiled) {
                    for (int i = 1; i < conditionFiled.size(); i++) {
                        String fieldId = conditionFiled.getString("conditionField" + i);
                        String fieldValue = conditionFiled.getString("valueCondition" + i);
                        if (null == fieldId || null == fieldValue) break;

                        TableMetaData fieldMata = tableMetaDataMapper.selectByPrimaryKey(fieldId);
                        String field = "";
                        if (null != fieldMata) field = fieldMata.getFieldName();
                        if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(fieldValue)) {
                            sql.append(" and ".concat(field).concat("=?"));
                            params.add(fieldValue);
                        }
                    }
                }
                sql.append(" order by " + conditionMetaData.getFieldName() + " desc");
            }
            System.out.println(sql.toString());
            // The same Druid data source object is handed to DBUtils.closeConn along with the
            // connection, statement and result set.
            DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
            DruidPooledConnection conn = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            System.err.println(sql.toString());
            try {
                conn = druidDataSource.getConnection();
                ps = conn.prepareStatement(sql.toString());
                // Binds each collected value as a string at index i+1, matching the order of the
                // "?" markers.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();
                // Only the first row is read, and the value column is fetched by its field name. A
                // SQL NULL in that column makes the result null.
                if (rs.next()) {
                    result =  rs.getString(tableMetaData.getFieldName());
                } else {
                    result = "未查到相应数据!";
                }
            } catch (Exception e) {
                // Query failures are logged only at debug level and reported to the caller as the
                // default message.
                logger.debug(e.getMessage());
                result = "数据异常!";
            } finally {
                DBUtils.closeConn(conn, ps, rs, druidDataSource);
            }
            return result;
        }
        return result;
    }

    /**
     * Evaluates a formula whose operands are written as {'name':'...'} segments naming other
     * records. Each segment is replaced by that record's previewValue result, and the remaining
     * expression is evaluated by JEXL. The result is rounded to two decimals HALF_UP and returned
     * as "expression=value". Exceptions are not caught here.
     */
    @Override
    @DataSourceName("ami-bi")
    public String getFormula(IntelligentData intelligentData) {
        String formula = intelligentData.getOptions();

        // This is a plain substring test: any options text containing the word "options" is parsed
        // as JSON, and its "options" key is taken as the formula.
        if (formula.contains("options")) {
            formula = JSON.parseObject(intelligentData.getOptions()).getString("options");
        }
        // The lookbehind and lookahead capture the text between braces without the braces
        // themselves. The lazy quantifier keeps the segments separate: "{'name':'a'}+{'name':'b'}"
        // yields "'name':'a'" and then "'name':'b'".
        Pattern pattern = Pattern.compile("(?<=\\{)(.+?)(?=\\})");
        Matcher matcher = pattern.matcher(formula);

        IntelligentDataExample intelligentDataExample = null;
        while (matcher.find()) {
            // Restores the braces and swaps single quotes for double quotes so fastjson parses the
            // segment as strict JSON, e.g. {"name":"a"}.
            String formulaParam = "{" +matcher.group().replaceAll("'", "\"") +"}";
            JSONObject formulaParamJson = JSON.parseObject(formulaParam);
            String name = formulaParamJson.getString("name");
            intelligentDataExample = new IntelligentDataExample();
            IntelligentDataExample.Criteria criteria = intelligentDataExample.createCriteria();
            criteria.andNameEqualTo(name);
            List<IntelligentData> intelligentDataList = intelligentDataMapper.selectByExample(intelligentDataExample);
            // When several records share the name, only the first one returned is used.
            if (intelligentDataList.size() > 0) {
                intelligentData = intelligentDataList.get(0);
            }
            // The operand's whole options object is passed as conditionFiled, so any
            // conditionFieldN/valueConditionN keys inside it become extra equality filters.
            String previewValue = previewValue(intelligentData, JSON.parseObject(intelligentData.getOptions()));
            // The matcher still walks the original text, while formula is rewritten on each pass,
            // with the segment used as a regex and every brace stripped. Example: with a=3 and
            // b=4, the first pass gives "3+'name':'b'" and the second gives "3+4".
            formula = formula.replaceAll(matcher.group(), previewValue)
                    .replaceAll("\\{", "").replaceAll("\\}", "");

        }
        // 沙箱不放行任何类:公式只做运算,不调用方法
        JexlEngine jexlEngine = new JexlBuilder().sandbox(new JexlSandbox(false)).create();
        JexlExpression jexlExpression = jexlEngine.createExpression(formula);
        // No context is supplied, so the expression can use only literals and operators. A null
        // result or non-numeric text makes the next line throw.
        Object evaluate = jexlExpression.evaluate(null);
        // Example: "2.5+1.125" evaluates to 3.625, which becomes 3.63, and the method returns
        // "2.5+1.125=3.63".
        BigDecimal value = new BigDecimal(evaluate.toString()).setScale(2, RoundingMode.HALF_UP);
        return formula +"="+value;
    }

    /**
     * Returns rows holding the Y and X columns of a table or view where conditionMeta lies between
     * the dates computed from two stored records, ordered by Y. Column names arrive as plain
     * names, not metadata ids. Each row is a LinkedHashMap from column name to string value, in
     * select order.
     */
    @Override
    @DataSourceName("ami-bi")
    public ArrayList<HashMap<String, String>> tablePreview(String choseMetaX, String choseMetaY, String choseDataSourceId, String choseTableId, String conditionStartId, String conditionEndId, String conditionMeta) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());

        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        // The id is tried as a table first and only then as a view. In the SQL the table name wins
        // when both could apply.
        Table table = tableMapper.selectByPrimaryKey(choseTableId);
        View view = null;
        if (null == table) {
            view = viewMapper.selectByPrimaryKey(choseTableId);
        }

        // Both range records must exist, because their options are read before any connection is
        // taken.
        IntelligentData startIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionStartId);
        IntelligentData endIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionEndId);
        JSONObject startReq = JSON.parseObject(startIntelligent.getOptions());
        String startTimeDimension = startReq.getString("timeDimension");
        Integer startValueConditions = startReq.getIntValue("valueConditions");
        // Example: start currentDay -7 and end currentDay 0 give a range from seven days ago to
        // today, both as "yyyy-MM-dd".
        String startTime = calcTime(startTimeDimension, startValueConditions);

        JSONObject endReq = JSON.parseObject(endIntelligent.getOptions());
        String endTimeDimension = endReq.getString("timeDimension");
        Integer endValueConditions = endReq.getIntValue("valueConditions");
        String endTime = calcTime(endTimeDimension, endValueConditions);

        //拼接sql url 获取特定的 tableMeta
        StringBuilder sql = new StringBuilder();
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        String className = "";
        if ("oracle".equals(dataSource.getType())) {
            className = "oracle.jdbc.driver.OracleDriver";
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
            sql.append("select " + choseMetaY +"," + choseMetaX + " from ");
            // Uses the view's data view name; the three chart methods below use view.getName()
            // instead.
            sql.append(table == null ? view.getDataViewName() : table.getDataTableName());
            // BETWEEN includes both bounds. The bounds are quoted string literals and are compared
            // as the database compares such literals with the column.
            sql.append(" where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " +choseMetaY);
        } else if ("mysql".equals(dataSource.getType())) {
            className = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select " + choseMetaY +"," + choseMetaX + " from ");
            sql.append(table == null ? view.getDataViewName() : table.getDataTableName());
            sql.append(" where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " +choseMetaY);
        }
        logger.info(sql.toString());
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = druidDataSource.getConnection();
            // Runs before the main query on the same connection. Missing Y, X or condition columns
            // raise SQLException, which the catch logs, and the list comes back empty.
            checkColumns(conn, table == null ? view.getDataViewName() : table.getDataTableName(), choseMetaY, choseMetaX, conditionMeta);
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            while (rs.next()) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();

                // Each value is read by the column name reported in the metadata, and the map
                // keeps the select order.
                for (int i = 1; i <= data.getColumnCount(); i++) {
                    String key = data.getColumnName(i);
                    String value = rs.getString(key);
                    map.put(key, value);
                }
                list.add(map);
            }
        } catch (Exception e) {
            // The error is only logged; any rows added before the failure are still returned.
            logger.error(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return list;
    }

    @Override
    @DataSourceName("ami-bi")
    public List getYLineData(JSONObject req) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());
        List list = new ArrayList<>();
        String choseMetaY = req.getString("choseMetaY");
        String choseMetaX = req.getString("choseMetaX");
        String choseDataSourceId = req.getString("choseDataSourceX");
        String choseTableId = req.getString("choseTableX");
        String conditionStartId = req.getString("conditionStartId");
        String conditionEndId = req.getString("conditionEndId");
        String conditionMeta = req.getString("conditionMeta");



        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        Table table = tableMapper.selectByPrimaryKey(choseTableId);
        View view = null;
        if (null == table) {
            view = viewMapper.selectByPrimaryKey(choseTableId);
        }
        IntelligentData startIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionStartId);
        IntelligentData endIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionEndId);
        JSONObject startReq = JSON.parseObject(startIntelligent.getOptions());
        String startTimeDimension = startReq.getString("timeDimension");
        Integer startValueConditions = startReq.getIntValue("valueConditions");
        String startTime = calcTime(startTimeDimension, startValueConditions);

        JSONObject endReq = JSON.parseObject(endIntelligent.getOptions());
        String endTimeDimension = endReq.getString("timeDimension");
        Integer endValueConditions = endReq.getIntValue("valueConditions");
        String endTime = calcTime(endTimeDimension, endValueConditions);

        //拼接sql url 获取特定的 tableMeta
        StringBuilder sql = new StringBuilder();
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        String className = "";
        if ("oracle".equals(dataSource.getType())) {
            className = "oracle.jdbc.driver.OracleDriver";
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
            sql.append("select " + choseMetaY + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " +choseMetaY);
        } else if ("mysql".equals(dataSource.getType())) {
            className = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select " + choseMetaY + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " +choseMetaY);
        }
        logger.info(sql.toString());
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = druidDataSource.getConnection();
            // Only the Y and condition columns are checked, because they are the only columns this
            // query names.
            checkColumns(conn, table == null ? view.getName() : table.getDataTableName(), choseMetaY, conditionMeta);
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            while (rs.next()) {
                // Takes only the first selected column of each row.
                list.add(rs.getString(1));
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return list;
    }

    @Override
    @DataSourceName("ami-bi")
    public List getXLineData(JSONObject req) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());
        String choseMetaY = req.getString("choseMetaY");
        String choseMetaX = req.getString("choseMetaX");
        String choseMetaRX = req.getString("choseMetaRX");
        String graphType = req.getString("graphType");
        String choseDataSourceId = req.getString("choseDataSourceX");
        String choseTableId = req.getString("choseTableX");
        String conditionStartId = req.getString("conditionStartId");
        String conditionEndId = req.getString("conditionEndId");
        String conditionMeta = req.getString("conditionMeta");


        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        Table table = tableMapper.selectByPrimaryKey(choseTableId);
        View view = null;
        if (null == table) {
            view = viewMapper.selectByPrimaryKey(choseTableId);
        }

        IntelligentData startIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionStartId);
        IntelligentData endIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionEndId);
        JSONObject startReq = JSON.parseObject(startIntelligent.getOptions());
        String startTimeDimension = startReq.getString("timeDimension");
        Integer startValueConditions = startReq.getIntValue("valueConditions");
        String startTime = calcTime(startTimeDimension, startValueConditions);

        JSONObject endReq = JSON.parseObject(endIntelligent.getOptions());
        String endTimeDimension = endReq.getString("timeDimension");
        Integer endValueConditions = endReq.getIntValue("valueConditions");
        String endTime = calcTime(endTimeDimension, endValueConditions);



        //拼接sql url 获取特定的 tableMeta
        StringBuilder sql = new StringBuilder();
        StringBuilder rYSql = new StringBuilder();
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        String className = "";
        if ("oracle".equals(dataSource.getType())) {
            className = "oracle.jdbc.driver.OracleDriver";
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
            // choseMetaX goes into the select list as written, so a comma-separated list selects
            // several columns; checkColumns splits it the same way.
            sql.append("select " + choseMetaX + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " + choseMetaY);
        } else if ("mysql".equals(dataSource.getType())) {
            className = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select " + choseMetaX + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " + choseMetaY);
        }
        logger.info("-------------------------------------------------------------------" + sql.toString());
        logger.info("-------------------------------------------------------------------" + rYSql.toString());
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List list = new ArrayList<>();
        try {
            conn = druidDataSource.getConnection();
            // Checks X, the condition column and Y, since all three appear in the SQL.
            checkColumns(conn, table == null ? view.getName() : table.getDataTableName(), choseMetaX, conditionMeta, choseMetaY);
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            while (rs.next()) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // The array length follows the selected column count, so it equals the number of
                // names in choseMetaX.
                String[] arr = new String[data.getColumnCount()];
                for (int i = 1; i <= data.getColumnCount(); i++) {
                    arr[i-1] = rs.getString(i);
                }
                list.add(arr);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return list;
    }

    @Override
    @DataSourceName("ami-bi")
    public String getIntelligentData(IntelligentData intelligentData) {

        Logger logger = LoggerFactory.getLogger(this.getClass());
        Date date = new Date();
        String preview = "错误的数据!";
        //当数据列类型为时间维度时
        if ("1".equals(intelligentData.getDataType())) {
            JSONObject optionsJson = JSON.parseObject(intelligentData.getOptions());
            // This is 0 when absent, which means the current year, quarter, month or day.
            Integer valueConditions = optionsJson.getIntValue("valueConditions");
            if (("currentYear").equals(optionsJson.getString("timeDimension"))) {
                String year = DateUtil.getYear(valueConditions);
                // The year text from DateUtil gets the year character appended, e.g. "yyyy"
                // becomes "yyyy年".
                preview = year.concat("年");
            }
            if (("currentQuarter").equals(optionsJson.getString("timeDimension"))) {
                // Expects DateUtil.getQuarter to return a "yyyy-MM..." style string: positions 0-3
                // are read as the year and 5-6 as the month.
                preview = DateUtil.getQuarter(valueConditions);
                String year = preview.substring(0, 4);
                String month = preview.substring(5, 7);
                String quarter = "1";
                // The month maps to a quarter: 01-03→1, 04-06→2, 07-09→3, 10-12→4. Example: "08"
                // gives "yyyy年3季度". Any other month text leaves the raw DateUtil string.
                if (month.equals("01") || month.equals("02") || month.equals("03"))
                    preview = year+ "年" + quarter + "季度";
                if (month.equals("04") || month.equals("05") || month.equals("06")) {
                    quarter = "2";
                    preview = year+ "年" + quarter + "季度";
                }
                if (month.equals("07") || month.equals("08") || month.equals("09")) {
                    quarter = "3";
                    preview = year+ "年" + quarter + "季度";
                }
                if (month.equals("10") || month.equals("11") || month.equals("12")) {
                    quarter = "4";
                    preview = year+ "年" + quarter + "季度";
                }
            }
            if (("currentMonth").equals(optionsJson.getString("timeDimension"))) {
                preview = DateUtil.getMonth(valueConditions);
                // Every "-" becomes 年 and 月 is appended, so "yyyy-MM" becomes "yyyy年MM月".
                preview = preview.replace("-", "年").concat("月");
            }
            if (("currentDay").equals(optionsJson.getString("timeDimension"))) {
                preview = DateUtil.getAfterDayDate(valueConditions.toString());
                // The two replaceFirst calls turn "yyyy-MM-dd" into "yyyy年MM月dd日". The offset is
                // passed to DateUtil as text.
                preview = preview.replaceFirst("-", "年");
                preview = preview.replaceFirst("-", "月").concat("日");
            }
        }

        //当为值展示时
        if ("2".equals(intelligentData.getDataType())) {
            String options = intelligentData.getOptions();
            JSONObject req = JSONObject.parseObject(options);
            JSONObject  conditionFiled= new JSONObject ();
            // Copies consecutive pairs from index 1 until the first missing conditionField. An
            // object with n pairs has size 2n, which is what lets previewValue's i < size loop
            // reach all of them.
            for (int i = 1; i <= req.size(); i++) {
                if(null == req.getString("conditionField"+i))
                    break;
                conditionFiled.put("conditionField"+i,req.getString("conditionField" + i));
                conditionFiled.put("valueCondition"+i,req.getString("valueCondition" + i));
            }
            preview = previewValue(intelligentData, conditionFiled);
        }
        if ("3".equals(intelligentData.getDataType())) {
            try {
                // Any exception from parsing, lookup or JEXL evaluation becomes "wrong formula!"
                // text, and the message is logged.
                preview = getFormula(intelligentData);
            } catch (Exception e) {
                logger.error(e.getMessage());
                preview = "错误的公式!";
            }
        }
        return preview;
    }

    @Override
    @DataSourceName("ami-bi")
    public List getXYData(JSONObject object) {
        List list = new ArrayList();
        List xLineData = getXLineData(object);
        List yLineData = getYLineData(object);
        List rXLineData = getRXLineData(object);
        list.add(xLineData);
        list.add(yLineData);
        list.add(rXLineData);
        return list;
    }

    @Override
    @DataSourceName("ami-bi")
    public List getRXLineData(JSONObject req) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());
        String choseMetaY = req.getString("choseMetaY");
        String choseMetaX = req.getString("choseMetaX");
        String choseMetaRX = req.getString("choseMetaRX");
        String graphType = req.getString("graphType");
        String choseDataSourceId = req.getString("choseDataSourceX");
        String choseTableId = req.getString("choseTableX");
        String conditionStartId = req.getString("conditionStartId");
        String conditionEndId = req.getString("conditionEndId");
        String conditionMeta = req.getString("conditionMeta");


        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        Table table = tableMapper.selectByPrimaryKey(choseTableId);
        View view = null;
        if (null == table) {
            view = viewMapper.selectByPrimaryKey(choseTableId);
        }
        IntelligentData startIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionStartId);
        IntelligentData endIntelligent = intelligentDataMapper.selectByPrimaryKey(conditionEndId);
        JSONObject startReq = JSON.parseObject(startIntelligent.getOptions());
        String startTimeDimension = startReq.getString("timeDimension");
        Integer startValueConditions = startReq.getIntValue("valueConditions");
        String startTime = calcTime(startTimeDimension, startValueConditions);

        JSONObject endReq = JSON.parseObject(endIntelligent.getOptions());
        String endTimeDimension = endReq.getString("timeDimension");
        Integer endValueConditions = endReq.getIntValue("valueConditions");
        String endTime = calcTime(endTimeDimension, endValueConditions);

        //拼接sql url 获取特定的 tableMeta
        StringBuilder sql = new StringBuilder();
        StringBuilder rYSql = new StringBuilder();
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        String className = "";
        if ("oracle".equals(dataSource.getType())) {
            className = "oracle.jdbc.driver.OracleDriver";
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
            rYSql.append("select " + choseMetaRX + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " + choseMetaY);
        } else if ("mysql".equals(dataSource.getType())) {
            className = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            rYSql.append("select " + choseMetaRX + " from " + (table == null ? view.getName() : table.getDataTableName()) + " where " + conditionMeta + " between '" + startTime + "' and '" + endTime + "' order by " + choseMetaY);
        }
        logger.info("-------------------------------------------------------------------" + rYSql.toString());
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List list = new ArrayList<>();
        try {
            conn = druidDataSource.getConnection();
            // Checks the right-axis columns, the condition column and Y, the three names used in
            // this query.
            checkColumns(conn, table == null ? view.getName() : table.getDataTableName(), choseMetaRX, conditionMeta, choseMetaY);

            ps = conn.prepareStatement(rYSql.toString());
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            while (rs.next()) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                String[] arr = new String[data.getColumnCount()];
                for (int i = 1; i <= data.getColumnCount(); i++) {
                    arr[i-1] = rs.getString(i);
                }
                list.add(arr);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);
        }
        return list;
    }

    @Override
    @DataSourceName("ami-bi")
    public List getYNameData(JSONObject req) {
        String choseMetaXId = req.getString("choseMetaXId");
        if (StringUtils.isBlank(choseMetaXId)) return null;
        List list = new ArrayList();
        String[] ids = choseMetaXId.split(",");
        for (String id : ids) {
            TableMetaData tableMetaData = tableMetaDataMapper.selectByPrimaryKey(id);
            if (null != tableMetaData) list.add(tableMetaData.getDescription());
        }
        return list;
    }

    @Override
    public String previewDatabaseValue(IntelligentData intelligentData, JSONObject conditionFiled) {
        //日志
        Logger logger = LoggerFactory.getLogger(this.getClass());
        String result = "数据异常!";
        JSONObject optionsJson = JSON.parseObject(intelligentData.getOptions());

        String choseDataSourceId = optionsJson.getString("choseDataSourceId");
        String choseTable = optionsJson.getString("choseTable");
        String choseMeta = optionsJson.getString("choseMeta");

        DataSource dataSource = dataSourceMapper.selectByPrimaryKey(choseDataSourceId);
        Table table = tableMapper.selectByPrimaryKey(choseTable);
        TableMetaData tableMetaData = tableMetaDataMapper.selectByPrimaryKey(choseMeta);

        //拼接sql url 获取特定的 tableMeta
        StringBuilder sql = new StringBuilder();
        // values of the extra conditions, bound as statement parameters
        List<String> params = new ArrayList<>();
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(dataSource.getType());
        String className = "";
        if ("oracle".equals(dataSource.getType())) {
            className = "oracle.jdbc.driver.OracleDriver";
            jdbcUrl.append(":thin://@");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getService());
            // "1=1" lets each filter be appended uniformly as " and field=?".
            sql.append("select " + tableMetaData.getFieldName() + " from " + table.getDataTableName() + " where " + "1=1");

            if(null != conditionFiled) {
                // Keys here are numbered from 0 (conditionField0/valueCondition0, ...), and the
                // loop stops at the first index whose pair is missing.
                for (int i = 0; i < conditionFiled.size(); i++) {
                    String fieldId = conditionFiled.getString("conditionField" + i);
                    String fieldValue = conditionFiled.getString("valueCondition" + i);
                    if (null == fieldId || null == fieldValue) break;

                    TableMetaData fieldMata = tableMetaDataMapper.selectByPrimaryKey(fieldId);
                    String field = "";
                    if (null != fieldMata) field = fieldMata.getFieldName();
                    if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(fieldValue)) {
                        sql.append(" and ".concat(field).concat("=?"));
                        params.add(fieldValue);
                    }
                }
            }
        } else if ("mysql".equals(dataSource.getType())) {
            className = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(dataSource.getServer());
            jdbcUrl.append(":");
            jdbcUrl.append(dataSource.getPort());
            jdbcUrl.append("/");
            jdbcUrl.append(dataSource.getService());
            jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
            sql.append("select " + tableMetaData.getFieldName() + " from " + table.getDataTableName() + " where " + "1=1");

            if(null != conditionFiled) {
                for (int i = 0; i < conditionFiled.size(); i++) {
                    String fieldId = conditionFiled.getString("conditionField" + i);
                    String fieldValue = conditionFiled.getString("valueCondition" + i);
                    if (null == fieldId || null == fieldValue) break;

                    TableMetaData fieldMata = tableMetaDataMapper.selectByPrimaryKey(fieldId);
                    String field = "";
                    if (null != fieldMata) field = fieldMata.getFieldName();
                    if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(fieldValue)) {
                        sql.append(" and ".concat(field).concat("=?"));
                        params.add(fieldValue);
                    }
                }
            }
        }
        System.out.println(sql.toString());
        DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
        DruidPooledConnection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        System.err.println(sql.toString());
        try {
            conn = druidDataSource.getConnection();
            ps = conn.prepareStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                // For "datetime" fields the text before the first "." is returned, so "12:30:00.0"
                // becomes "12:30:00". Returning from inside try still runs the finally block that
                // releases the connection.
                return "datetime".equals(tableMetaData.getFieldType())?StringUtils.substringBefore(rs.getString(tableMetaData.getFieldName()),"."):rs.getString(tableMetaData.getFieldName());
            } else {
                result = "未查到相应数据!";
            }

        } catch (Exception e) {
            logger.debug(e.getMessage());
            result = "数据异常!";
        } finally {
            DBUtils.closeConn(conn, ps, rs, druidDataSource);

        }
        return result;
    }
    /**
     * Reads the table's column names by running "select * from table where 1=0", which returns
     * metadata but no rows. Each argument may be a comma-separated list; every trimmed name must
     * match a column case-insensitively, e.g. "Sales, cost" passes for columns SALES and COST. A
     * blank argument or an unknown name throws SQLException.
     */
    private void checkColumns(Connection conn, String tableName, String... columns) throws SQLException {
        Set<String> names = new HashSet<>();
        // Try-with-resources closes the statement and result set even when reading the metadata
        // fails. The caller's connection stays open.
        try (PreparedStatement st = conn.prepareStatement("select * from " + tableName + " where 1=0");
             ResultSet r = st.executeQuery()) {
            ResultSetMetaData md = r.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // Locale.ROOT keeps lowercasing independent of the default locale, such as Turkish
                // dotted and dotless i.
                names.add(md.getColumnName(i).toLowerCase(Locale.ROOT));
            }
        }
        for (String column : columns) {
            // Null or blank arguments are rejected before splitting.
            if (StringUtils.isBlank(column)) {
                throw new SQLException("unknown column: " + column);
            }
            for (String name : column.split(",")) {
                if (!names.contains(name.trim().toLowerCase(Locale.ROOT))) {
                    throw new SQLException("unknown column: " + name);
                }
            }
        }
    }

    /**
     * Shifts the current time by valueConditions units of the dimension and truncates the
     * "yyyy-MM-dd HH:mm:ss" text to match: year gives "yyyy", month "yyyy-MM", day "yyyy-MM-dd",
     * and quarter the full timestamp. An unknown or null dimension gives "". valueConditions must
     * be non-null for a known dimension, because it is unboxed.
     */
    public String calcTime(String timeDimension, Integer valueConditions){
        String value = "";
        Date date = new Date();
        // SimpleDateFormat is not thread-safe, and a local instance per call is never shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        // These are separate ifs, but the dimension strings differ, so at most one branch runs.
        if (("currentYear").equals(timeDimension)) {
            gc.add(Calendar.YEAR, valueConditions);
            value = simpleDateFormat.format(gc.getTime()).substring(0,4);
        }
        if (("currentQuarter").equals(timeDimension)) {
            // A quarter offset moves by three months per unit from today without snapping to a
            // quarter boundary. For example, -1 gives the timestamp three months ago.
            gc.add(Calendar.MONTH, valueConditions * 3);
            value = simpleDateFormat.format(gc.getTime());
        }
        if (("currentMonth").equals(timeDimension)) {
            gc.add(Calendar.MONTH, valueConditions);
            value = simpleDateFormat.format(gc.getTime()).substring(0,7);
        }
        if (("currentDay").equals(timeDimension)) {
            gc.add(Calendar.DATE, valueConditions);
            // Example: currentDay with 1 gives tomorrow as "yyyy-MM-dd".
            value = simpleDateFormat.format(gc.getTime()).substring(0,10);
        }
        return value;
    }
}
