/*
 * Tests the tableConfig endpoints against one MySQL source on the external database, registered in
 * @BeforeAll; PER_CLASS lets that setup store ds in an instance field. Results are checked
 * directly with JdbcTemplate, both in the application's dm_ tables and, by schema prefix, in the
 * external database's information_schema and data. addTable is the usual setup: it saves with
 * editType "add" and isCreate "1", then reads the new id from dm_table. One test also loads a SQL
 * script into the PostgreSQL database at pgUrl and checks that imported, edited and deleted rows
 * of steel_corporation appear there.
 */
package com.norlevio.bi.example.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.example.JobTest;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

/** Table configuration and data on the external database, and the PostgreSQL mirror of steel_corporation. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TableJobsTest extends JobTest {

    static final String T = "/api/bi/dm/tableConfig/";

    @Autowired
    JdbcTemplate jdbc;

    /**
     * URL of the PostgreSQL database used by the steel_corporation test.
     */
    @Value("${spring.datasource.pgsde.url}")
    String pgUrl;

    /**
     * Hyphens are removed so the suffix can form part of SQL table names without quoting.
     */
    final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 8);

    String ds;

    @BeforeAll
    void registerExternalSource() throws Exception {
        String name = "ext_" + sfx;
        post("/api/bi/dm/datasource/save", "{\"source\":{\"name\":\"" + name + "\",\"type\":\"mysql\",\"server\":\"127.0.0.1\","
                + "\"port\":\"3306\",\"service\":\"" + externalDb + "\",\"username\":\"root\",\"password\":\"\",\"status\":1}}");
        // The source's name is unique to this run; queryForObject throws unless exactly one row
        // matches.
        ds = one("select id from dm_datasource where name = ?", name);
    }

    /**
     * A field definition; isPrimarykey is sent as the string "true" or "false", and every field is
     * marked shown and key field.
     */
    static JSONObject f(String name, String type, String length, boolean pk, String description) {
        return new JSONObject().fluentPut("fieldName", name).fluentPut("fieldType", type).fluentPut("fieldLength", length)
                .fluentPut("isPrimarykey", String.valueOf(pk)).fluentPut("description", description).fluentPut("isShow", "1").fluentPut("isKeyField", "1");
    }

    JSONObject save(String editType, Map<String, Object> table, List<?> fields) throws Exception {
        return postJson(T + "save", Map.of("editType", editType, "table", table, "tableMetaData", fields));
    }

    /** Registers a table (physical one created) with the given fields, or id (key), name, qty; returns its id. */
    String addTable(String name, JSONObject... fields) throws Exception {
        // Without explicit fields the table gets id varchar(64) as key, name varchar(50) and qty
        // int(11). The reply is the assertion message, so a refusal shows why.
        JSONObject reply = save("add", Map.of("datasourceId", ds, "dataTableName", name, "description", "表" + name, "isCreate", "1", "createdBy", "tester"),
                fields.length > 0 ? List.of(fields) : List.of(f("id", "varchar", "64", true, "编号"), f("name", "varchar", "50", false, "名称"), f("qty", "int", "11", false, "数量")));
        assertEquals(0, code(reply), reply.toString());
        return one("select id from dm_table where datasource_id = ? and data_table_name = ?", ds, name);
    }

    String one(String sql, Object... args) {
        // Returns a single string; throws if the query yields no row or more than one.
        return jdbc.queryForObject(sql, String.class, args);
    }

    static int code(JSONObject reply) {
        return reply.getJSONObject("message").getIntValue("returnCode");
    }

    List<String> columns(String table) {
        // Each column as "name type key", e.g. "id varchar(64) PRI"; a column without a key ends
        // in a space. A table that does not exist gives an empty list.
        return jdbc.queryForList("select concat(column_name, ' ', column_type, ' ', column_key) from information_schema.columns"
                + " where table_schema = ? and table_name = ? order by ordinal_position", String.class, externalDb, table);
    }

    List<String> rows(String table) {
        // Rows as "name|qty", largest qty first; concat_ws skips null values.
        return jdbc.queryForList("select concat_ws('|', name, qty) from " + externalDb + "." + table + " order by qty desc", String.class);
    }

    JSONObject delete(String id) throws Exception {
        // The id travels as a JSON string that also carries the operator name, which ends up in
        // dm_log (see the delete test).
        return postJson(T + "delete", Map.of("id", JSON.toJSONString(Map.of("id", id, "name", "tester"))));
    }

    @Test
    void browseListsTablesAndColumnsOfTheSource() throws Exception {
        String name = "b_" + sfx;
        // The table is created directly, outside the endpoints, so the listing must read it from
        // the source itself.
        jdbc.execute("create table " + externalDb + "." + name + " (code varchar(20) comment '代码', qty int)");
        String tables = post(T + "getAllTable", Map.of("datasourceId", ds));
        assertTrue(tables.contains("\"TABLE_NAME\":\"" + name + "\""), tables);
        JSONArray info = postJson(T + "getTableInfo", Map.of("datasourceId", ds, "data_table_name", name)).getJSONArray("data");
        // Column info comes with upper-case keys; comparing against parsed JSON checks every key
        // and value of the first column.
        assertEquals(JSON.parse("{COLUMN_NAME:'code',DATA_TYPE:'varchar',DATA_LENGTH:'20',COMMENTS:'代码'}"), info.get(0));
        assertEquals(2, info.size());
    }

    @Test
    void registerStoresTableFieldsLogAndCreatesTheTable() throws Exception {
        String name = "r_" + sfx, id = addTable(name);
        // The registration keeps the key column "id", status 1 and type "table"; fields are stored
        // in their given order.
        assertEquals("id|1|table", one("select concat_ws('|', data_table_primary_key, status, table_type) from dm_table where id = ?", id));
        assertEquals(List.of("id", "name", "qty"), jdbc.queryForList("select field_name from dm_table_metadata where table_id = ? order by order_id", String.class, id));
        assertEquals(List.of("id varchar(64) PRI", "name varchar(50) ", "qty int(11) "), columns(name));
        JSONArray log = postJson("/api/bi/dm/dmLog/query", Map.of("filedValue", Map.of("tableName", name))).getJSONArray("data");
        // Four log rows: one "新增字段" per field plus one more of another type.
        assertEquals(4, log.size());
        assertEquals(3, log.stream().filter(l -> "新增字段".equals(((JSONObject) l).getString("operateType"))).count());

        // the same name on the same source, and two primary keys, are refused and leave nothing behind
        assertEquals(1, code(save("add", Map.of("datasourceId", ds, "dataTableName", name, "isCreate", "1"), List.of(f("id", "varchar", "64", true, "编号")))));
        // Two primary-key fields are refused, as is a save without tableMetaData at all.
        String two = "p_" + sfx;
        assertEquals(1, code(save("add", Map.of("datasourceId", ds, "dataTableName", two, "isCreate", "1"),
                List.of(f("a", "varchar", "9", true, "A"), f("b", "varchar", "9", true, "B")))));
        assertEquals(1, code(postJson(T + "save", Map.of("editType", "add", "table", Map.of("datasourceId", ds, "dataTableName", two)))));
        // A count of 1 means only the first registration of name exists, and no physical table was
        // created for two.
        assertEquals("1", one("select count(*) from dm_table where data_table_name in (?, ?)", name, two));
        assertEquals(List.of(), columns(two));
    }

    @Test
    void editRenamesAltersSetsFlagAndDropsAField() throws Exception {
        String id = addTable("e_" + sfx);
        JSONArray fields = postJson(T + "queryMeta", Map.of("id", id)).getJSONArray("metaData");
        // Renames the second field (name to title) with length 80 and appends price; the save also
        // renames the table itself.
        fields.getJSONObject(1).fluentPut("fieldName", "title").put("fieldLength", "80");
        fields.add(f("price", "int", "11", false, "价格"));
        String renamed = "e2_" + sfx;
        assertEquals(0, code(save("edit", Map.of("id", id, "datasourceId", ds, "dataTableName", renamed, "isCreate", "1", "modifiedBy", "tester"), fields)));
        assertEquals(List.of("id varchar(64) PRI", "title varchar(80) ", "qty int(11) ", "price int(11) "), columns(renamed));
        // The old physical name has no columns left, so the table was renamed, not copied.
        assertEquals(List.of(), columns("e_" + sfx));

        assertEquals(0, code(postJson(T + "update", Map.of("id", id, "flag", "1"))));
        assertEquals("1", one("select flag from dm_table where id = ?", id));

        // deleteMeta drops the column from the physical table and the metadata row alike, leaving
        // 3 fields.
        String qty = one("select id from dm_table_metadata where table_id = ? and field_name = 'qty'", id);
        assertEquals(0, code(postJson(T + "deleteMeta", Map.of("id", qty))));
        assertEquals(List.of("id varchar(64) PRI", "title varchar(80) ", "price int(11) "), columns(renamed));
        assertEquals("3", one("select count(*) from dm_table_metadata where table_id = ?", id));
    }

    @Test
    void findByIdByFiltersPagedAndBySource() throws Exception {
        String a = addTable("fa_" + sfx), b = addTable("fb_" + sfx);
        JSONObject meta = postJson(T + "queryMeta", Map.of("id", a));
        assertEquals("fa_" + sfx, meta.getJSONObject("data").getString("name"));
        assertEquals("qty", meta.getJSONArray("metaData").getJSONObject(2).getString("fieldName"));
        String view = "v_" + sfx;
        // A view row and one view field are inserted directly; queryMeta with the view id is
        // expected to return the view's fields.
        jdbc.update("insert into dm_view (id, datasource_id) values (?, ?)", view, ds);
        jdbc.update("insert into dm_view_metadata (id, view_id, field_name, order_id) values (?, ?, 'vf', '1')", view + "m", view);
        assertEquals("vf", postJson(T + "queryMeta", Map.of("id", view)).getJSONArray("metaData").getJSONObject(0).getString("fieldName"));

        String today = java.time.LocalDate.now().toString();
        // Every filter matches both fa and fb ("表f" is the start of each description, "test" is
        // part of "tester"), so total is 2 while the page of size 1 holds one row.
        JSONObject found = postJson(T + "query", Map.of("datasourceId", ds, "paging", "{\"currentPage\":1,\"pageSize\":1}",
                "filedValue", Map.of("name", sfx, "description", "表f", "createdBy", "test", "startValue", today, "endValue", today, "datasourceName", "ext_" + sfx)));
        assertEquals(2, found.getJSONObject("paging").getIntValue("total"));
        assertEquals(1, found.getJSONArray("data").size());
        // A data-source name that matches nothing hides even an exact table name.
        assertEquals(0, postJson(T + "query", Map.of("filedValue", Map.of("name", "fa_" + sfx, "datasourceName", "none_" + sfx))).getJSONArray("data").size());
        String bySource = post(T + "queryByDataSouceId", Map.of("id", ds));
        assertTrue(bySource.contains(a) && bySource.contains(b), bySource);
    }

    @Test
    void deleteIsRefusedWhileUsedOrLockedThenDropsEverything() throws Exception {
        String name = "d_" + sfx, id = addTable(name);
        // A view using the table as its primary object, a view expression joining it, and locking
        // = 1 each make delete answer 1; the physical table keeps its 3 columns.
        jdbc.update("insert into dm_view (id, primary_object_id) values (?, ?)", "dv_" + sfx, id);
        assertEquals(1, code(delete(id)));
        jdbc.update("delete from dm_view where id = ?", "dv_" + sfx);
        jdbc.update("insert into dm_view_expr (id, join_object_id) values (?, ?)", "dx_" + sfx, id);
        assertEquals(1, code(delete(id)));
        jdbc.update("delete from dm_view_expr where id = ?", "dx_" + sfx);
        jdbc.update("update dm_table set locking = 1 where id = ?", id);
        assertEquals(1, code(delete(id)));
        assertEquals(3, columns(name).size());

        jdbc.update("update dm_table set locking = null where id = ?", id);
        // Once unlocked and unused, delete removes the registration and metadata, drops the
        // physical table and logs "全表删除" under the operator sent in the body.
        assertEquals(0, code(delete(id)));
        assertEquals("0", one("select (select count(*) from dm_table where id = ?) + (select count(*) from dm_table_metadata where table_id = ?)", id, id));
        assertEquals(List.of(), columns(name));
        assertEquals("tester", one("select operator from dm_log where table_id = ? and operate_type = '全表删除'", id));

        // a table that is gone from the source keeps its registration when the drop fails
        String gone = addTable("dg_" + sfx);
        // The physical table is dropped first, so the drop during delete fails, delete answers 1
        // and the dm_table row stays.
        jdbc.execute("drop table " + externalDb + ".dg_" + sfx);
        assertEquals(1, code(delete(gone)));
        assertEquals("1", one("select count(*) from dm_table where id = ?", gone));
    }

    @Test
    void rowsAreImportedQueriedSavedAndDeleted() throws Exception {
        String name = "w_" + sfx, id = addTable(name);
        // Rows are keyed by column names; the second row has no id. The reply is expected to
        // mention "新增2条".
        JSONObject imported = postJson(T + "importExcel", Map.of("id", id, "data", List.of(Map.of("id", "k1", "name", "甲", "qty", "5"), Map.of("name", "乙", "qty", "7"))));
        assertTrue(imported.toString().contains("新增2条"), imported.toString());
        // Importing the same id k1 again updates that row rather than adding a third: two rows
        // remain.
        postJson(T + "importExcel", Map.of("id", id, "data", List.of(Map.of("id", "k1", "name", "甲2", "qty", "6"))));
        assertEquals(List.of("乙|7", "甲2|6"), rows(name));

        // The reply's data has three parts: column descriptions, rows keyed by description, and
        // the total count; the filter on name keeps only 乙.
        JSONArray data = postJson(T + "queryTableData", Map.of("id", id, "page", "1", "pageSize", "1",
                "searchParams", Map.of("field1", "name", "value1", "乙", "sortField", "qty", "sortType", "descend"))).getJSONArray("data");
        assertEquals("[\"编号\",\"名称\",\"数量\"]", data.getJSONObject(0).getJSONArray("allChiaRows").toJSONString());
        assertEquals("乙", data.getJSONObject(1).getJSONArray("dataSource").getJSONObject(0).getString("名称"));
        assertEquals(1, data.getJSONObject(2).getJSONArray("total").getJSONObject(0).getIntValue("total"));
        // Field and sort names containing a quote still get reply code 0.
        assertEquals(0, code(postJson(T + "queryTableData", Map.of("id", id, "page", "1", "pageSize", "1",
                "searchParams", Map.of("field1", "name'", "value1", "乙", "sortField", "qty'", "sortType", "descend")))));

        // saveTableData names the key column by its description (编号), and rows are keyed by
        // descriptions; isNewAdd false updates k1.
        assertEquals(0, code(postJson(T + "saveTableData", Map.of("tableId", id, "isNewAdd", false, "id", "编号", "data", List.of(Map.of("编号", "k1", "名称", "甲3", "数量", "9"))))));
        assertEquals(List.of("甲3|9", "乙|7"), rows(name));
        // New rows are added without a key value; deleting k1 then leaves 乙, 丙, 丁 in qty order.
        assertEquals(0, code(postJson(T + "saveTableData", Map.of("tableId", id, "isNewAdd", true, "id", "编号", "data", List.of(Map.of("名称", "丙", "数量", "1"), Map.of("名称", "丁", "数量", "0"))))));
        assertEquals(0, code(postJson(T + "deleteTableData", Map.of("tableId", id, "record", "{\"编号\":\"k1\"}"))));
        assertEquals(List.of("乙|7", "丙|1", "丁|0"), rows(name));
    }

    @Test
    void steelCorporationRowsReachThePostgresMirror() throws Exception {
        try (Connection pg = DriverManager.getConnection(pgUrl, "postgres", ""); Statement st = pg.createStatement()) {
            // Loads the PostgreSQL-side script from the classpath before any rows are written.
            st.execute(StreamUtils.copyToString(new ClassPathResource("db/pgsde-steel_corporation.sql").getInputStream(), StandardCharsets.UTF_8));
            // Drops any existing MySQL steel_corporation so addTable can create it afresh.
            jdbc.execute("drop table if exists " + externalDb + ".steel_corporation");
            String k = "sc_" + sfx, id = addTable("steel_corporation", f("id", "varchar", "64", true, "编号"), f("name", "varchar", "50", false, "名称"),
                    f("longitude", "decimal", "10,6", false, "经度"), f("total_capacity", "decimal", "12,2", false, "总产能"));

            // The second row has no longitude, which is expected to arrive as null in PostgreSQL.
            postJson(T + "importExcel", Map.of("id", id, "data", List.of(Map.of("id", k, "name", "一号", "longitude", "116.4", "total_capacity", "100"),
                    Map.of("id", k + "b", "name", "三号", "total_capacity", "7"))));
            assertEquals("一号|116.4|100", pgRow(st, k));
            assertEquals("三号|null|7", pgRow(st, k + "b"));
            // An empty longitude on update is expected to become null there as well.
            postJson(T + "saveTableData", Map.of("tableId", id, "isNewAdd", false, "id", "编号", "data", List.of(Map.of("编号", k, "名称", "二号", "经度", "", "总产能", "150"))));
            assertEquals("二号|null|150", pgRow(st, k));
            postJson(T + "deleteTableData", Map.of("tableId", id, "record", "{\"编号\":\"" + k + "\"}"));
            // After deleteTableData the row is gone from PostgreSQL too, so pgRow returns null.
            assertEquals(null, pgRow(st, k));
            assertEquals(0, code(delete(id)));
        }
    }

    static String pgRow(Statement st, String id) throws Exception {
        // Returns "name|longitude|total_capacity", with "null" for SQL nulls, or null when the id
        // has no row.
        try (ResultSet rs = st.executeQuery("select name, longitude, total_capacity from steel_corporation where id = '" + id + "'")) {
            return rs.next() ? rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) : null;
        }
    }
}
