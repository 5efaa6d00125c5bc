/*
 * Tests the view-configuration HTTP API from end to end against MySQL. Before all tests, it
 * registers a datasource and two tables, emp and dept, which are also created in the external
 * database. It fills them with four employees and two departments and caches the field metadata
 * that /queryMeta returns. Each test builds request bodies from that cache through viewBody and
 * viewData, posts them, and checks the reply and the dm_view, dm_view_expr and dm_view_metadata
 * rows through JdbcTemplate. The per-class lifecycle lets the non-static @BeforeAll method fill
 * instance fields that every test then reads.
 */
package com.norlevio.bi.example.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.example.JobTest;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Views joined from two tables registered and created in the external database.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ViewJobsTest extends JobTest {

    /**
     * Route names are appended straight to this prefix, so it must keep its trailing slash.
     */
    private static final String URL = "/api/bi/dm/viewConfig/";

    /**
     * Eight characters of a random UUID are added to every datasource, table and view name, so
     * each run's names differ from objects left in the same databases by earlier runs.
     */
    private final String suffix = UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    private JdbcTemplate jdbc;

    private String sourceId;
    private String empId;
    private String deptId;
    /** Fields of emp (eid, ename, dept_id) and dept (id, dname) by name, as /queryMeta gives them. */
    private final JSONObject fields = new JSONObject();

    @BeforeAll
    void registerTwoTables() throws Exception {
        String source = "viewsrc_" + suffix;
        // The reply is not checked; a failed save surfaces in the next line, where the lookup by
        // name finds no row and queryForObject throws.
        post("/api/bi/dm/datasource/save", obj("source", obj("name", source, "type", "mysql", "server", "127.0.0.1",
                "port", "3306", "service", externalDb, "username", "root", "password", "")));
        sourceId = one("select id from dm_datasource where name = ?", source);
        // The third argument marks the primary key, so id and eid are primary keys and the other
        // columns are not.
        deptId = table("vdept_" + suffix, field("id", "int", "true"), field("dname", "varchar", "false"));
        empId = table("vemp_" + suffix, field("eid", "int", "true"), field("ename", "varchar", "false"),
                field("dept_id", "int", "false"));
        jdbc.update("insert into " + externalDb + ".vdept_" + suffix + " values (1, 'rd'), (2, 'sales')");
        // Employee 13 points at department 3, which has no row, so the join tests expect him to
        // drop out and leave three rows: 10 rd, 11 sales and 12 rd.
        jdbc.update("insert into " + externalDb + ".vemp_" + suffix + " values (10, 'ann', 1), (11, 'bob', 2), (12, 'cy', 1), (13, 'dan', 3)");
        // The five field names (eid, ename, dept_id, id, dname) are distinct across both tables,
        // so keying them all by fieldName in one object overwrites nothing.
        JSONObject meta = postJson(URL + "queryMeta", obj("primaryObjectId", empId, "joinObjectId", deptId));
        for (String list : new String[] {"primaryMeta", "joinMeta"}) {
            for (Object f : meta.getJSONArray(list)) {
                fields.put(((JSONObject) f).getString("fieldName"), f);
            }
        }
    }

    @Test
    void createdJoinViewIsStoredAndServesTheJoinedRows() throws Exception {
        String id = createView("vjoin_" + suffix, "eid", "dname");
        // The server assigns each view a code that begins with "V".
        assertTrue(one("select code from dm_view where id = ?", id).startsWith("V"));
        // A condition is stored as primary field, operator and join field joined without spaces,
        // so dept_id, "=" and id give "dept_id=id".
        assertEquals("dept_id=id", one("select join_expr_value from dm_view_expr where view_id = ?", id));
        // The order_id order follows the order of the fields passed in editMeta, here eid and then
        // dname.
        assertEquals(List.of("vemp_" + suffix + ".eid", "vdept_" + suffix + ".dname"), jdbc.queryForList(
                "select concat(table_name, '.', field_name) from dm_view_metadata where view_id = ? order by order_id", String.class, id));
        // The reply's data array has a fixed layout: element 1 holds the rows under dataSource,
        // and element 2 holds the total.
        JSONArray rows = postJson(URL + "queryViewData", obj("id", id)).getJSONArray("data").getJSONObject(1).getJSONArray("dataSource");
        assertEquals(Set.of("10 rd", "11 sales", "12 rd"), rows.stream()
                .map(r -> ((JSONObject) r).getString("eid") + " " + ((JSONObject) r).getString("dname")).collect(Collectors.toSet()));
        // Page 2 with page size 2 over the three joined rows leaves one row, while the total still
        // counts all three.
        JSONArray page = postJson(URL + "queryViewData", obj("id", id, "page", "2", "pagesize", "2")).getJSONArray("data");
        assertEquals(1, page.getJSONObject(1).getJSONArray("dataSource").size());
        // The total comes back as a string inside a one-element array.
        assertEquals("3", page.getJSONObject(2).getJSONArray("total").getJSONObject(0).getString("total"));
    }

    @Test
    void twoViewsOverTheSameFieldsAreEditedApart() throws Exception {
        String first = createView("vsame1_" + suffix, "eid", "dname");
        // The second view has the same fields as the first, so it has its own metadata rows with
        // identical field names, and an edit must touch only its own.
        String second = createView("vsame2_" + suffix, "eid", "dname");
        JSONObject view = postJson(URL + "queryTable", obj("id", second, "primaryObjectId", empId, "primaryObjectType", "table"));
        JSONArray editMeta = view.getJSONArray("editMeta");
        editMeta.getJSONObject(0).put("description", "changed");
        // "condtionList" is the key the API itself replies with. Putting the id into viewData
        // makes the edit apply to the second view, and the existing conditions are sent back
        // unchanged.
        assertEquals("0", code(post(URL + "save", obj("operType", "edit", "viewData", viewData("vsame2_" + suffix).fluentPut("id", second),
                "condition", view.getJSONArray("condtionList"), "editMeta", editMeta))));
        String sql = "select description from dm_view_metadata where view_id = ? and field_name = 'eid'";
        assertEquals("changed", one(sql, second));
        // field() sets each description to the field name, so the untouched first view still reads
        // "eid".
        assertEquals("eid", one(sql, first));
    }

    @Test
    void failedCreateInTheExternalDatabaseStoresNothing() throws Exception {
        JSONObject body = viewBody("vbad_" + suffix, "eid");
        String noField = "nofield_" + suffix;
        // emp has no such column, so creating the view in the external database fails and the save
        // must answer "1".
        body.getJSONArray("condition").getJSONObject(0).put("primaryTableFieldId", noField);
        // The same marker is used as a description so that the check below can find any metadata
        // row that was left behind.
        body.getJSONArray("editMeta").getJSONObject(0).put("description", noField);
        assertEquals("1", code(post(URL + "save", body)));
        // The three counts are summed, so a single zero shows that no view, condition (stored as
        // marker + "=id") or metadata row remains.
        assertEquals(0, count("select (select count(*) from dm_view where name = ?) + (select count(*) from dm_view_expr"
                + " where join_expr_value = ?) + (select count(*) from dm_view_metadata where description = ?)",
                "vbad_" + suffix, noField + "=id", noField));
    }

    @Test
    void fieldThatIsNoPlainNameMakesNoView() throws Exception {
        JSONObject body = viewBody("vlist_" + suffix, "eid");
        // "eid, ename" is not a single column name, so the save must fail and no view of that name
        // may appear in information_schema.
        body.getJSONArray("editMeta").getJSONObject(0).put("fieldName", "eid, ename");
        assertEquals("1", code(post(URL + "save", body)));
        assertEquals(0, count("select count(*) from information_schema.views where table_schema = ? and table_name = ?",
                externalDb, "vlist_" + suffix));
    }

    @Test
    void existingViewIsRegisteredOnceWithGeneratedFieldIds() throws Exception {
        String name = "vexist_" + suffix;
        // The view is created directly in the external database, and saveExist only registers it.
        jdbc.execute("create view " + externalDb + "." + name + " as select eid, ename from " + externalDb + ".vemp_" + suffix);
        JSONObject body = obj("data", obj("name", name, "description", "exists", "datasourceId", sourceId),
                "viewMetaData", List.of(obj("fieldName", "eid", "fieldType", "int"), obj("fieldName", "ename", "fieldType", "varchar")));
        assertEquals("0", code(post(URL + "saveExist", body)));
        // Registering the same name a second time is refused with "1".
        assertEquals("1", code(post(URL + "saveExist", body)));
        String id = one("select id from dm_view where name = ?", name);
        // The posted metadata carries no ids, so two distinct non-null ids show that the server
        // generated one id for each field.
        assertEquals(2, count("select count(distinct id) from dm_view_metadata where view_id = ? and id is not null", id));
        JSONArray rows = postJson(URL + "queryViewData", obj("id", id)).getJSONArray("data");
        // The registered view has no join, so all four employees come back, including employee 13.
        assertEquals(4, rows.getJSONObject(1).getJSONArray("dataSource").size());
    }

    @Test
    void viewsAreListedWithTheirFieldsAndTables() throws Exception {
        String name = "vread_" + suffix;
        String id = createView(name, "eid", "ename", "dname");
        // A page size of 1000 is meant to bring back every entry in one page.
        JSONObject paging = obj("currentPage", 1, "pageSize", 1000);
        // "filedValue" is the key the API reads. The join view is found under queryType "view" but
        // not under "basic", as the next assertion checks.
        assertEquals(id, postJson(URL + "query", obj("queryType", "view", "filedValue", obj("name", name), "paging", paging))
                .getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(0, postJson(URL + "query", obj("queryType", "basic", "filedValue", obj("name", name), "paging", paging))
                .getJSONArray("data").size());
        // The data is read as a JSON string, so the check only looks for the three ids anywhere in
        // that text.
        String all = postJson(URL + "queryTableAndView", obj("paging", paging)).getString("data");
        assertTrue(all.contains(empId) && all.contains(deptId) && all.contains(id));
        assertEquals(3, postJson(URL + "queryMetaBasic", obj("id", id)).getIntValue("count"));
        assertEquals(3, postJson(URL + "queryMetaData", obj("id", id, "paging", paging)).getJSONArray("data").size());
        // field() marks dname and ename as non-key fields (isKeyField "0"), so dept has one key
        // field, id.
        assertEquals(1, postJson(URL + "queryKeyFiled", obj("id", deptId, "paging", paging)).getJSONArray("data").size());
        assertEquals(3, postJson(URL + "queryEditMeta", obj("editType", "edit", "viewId", id, "primaryObjectId", empId,
                "joinObjectId", deptId)).getJSONArray("editMeta").size());
        JSONObject table = postJson(URL + "queryTable", obj("id", id, "primaryObjectId", empId, "primaryObjectType", "table"));
        assertEquals(deptId, table.getJSONObject("joinTable").getString("id"));
        // The returned condition list names the join's primary field, dept_id.
        assertEquals("dept_id", table.getJSONArray("condtionList").getJSONObject(0).getString("primaryTableFieldId"));
    }

    @Test
    void tablesViewsAndViewFieldsArePaged() throws Exception {
        String id = createView("vpage_" + suffix, "eid", "dept_id", "dname");
        // all counts every registered table and view together, and that sum is the total the
        // paging must report.
        int tables = count("select count(*) from dm_table"), all = tables + count("select count(*) from dm_view");
        // The view created above ensures at least tables + 1 entries exist, so page tables + 1
        // with a page size of 1 holds exactly one entry.
        JSONObject page = postJson(URL + "queryTableAndView", obj("paging", obj("currentPage", tables + 1, "pageSize", 1)));
        assertEquals(1, page.getJSONArray("data").size());
        assertEquals(all, page.getJSONObject("paging").getIntValue("total"));
        for (String route : new String[] {"queryMetaData", "queryKeyFiled"}) {
            page = postJson(URL + route, obj("id", id, "paging", obj("currentPage", 1, "pageSize", 1)));
            assertEquals(1, page.getJSONArray("data").size());
            // Of eid, dept_id and dname, only dname is not a key field, so queryKeyFiled reports a
            // total of 2 and queryMetaData a total of 3.
            assertEquals("queryKeyFiled".equals(route) ? 2 : 3, page.getJSONObject("paging").getIntValue("total"));
        }
    }

    @Test
    void joinViewLosesAConditionAndIsDeletedWithItsExternalView() throws Exception {
        String name = "vdel_" + suffix;
        JSONObject body = viewBody(name, "eid", "dname");
        // A second condition, eid > id, is stored as "eid>id", which is the value the lookup below
        // searches for.
        body.getJSONArray("condition").add(obj("primaryTableFieldId", "eid", "primaryTableFieldName", "eid",
                "conditionField", ">", "relevanceFieldId", "id", "relevanceFieldName", "id"));
        assertEquals("0", code(post(URL + "save", body)));
        String id = one("select id from dm_view where name = ?", name);
        String expr = one("select id from dm_view_expr where view_id = ? and join_expr_value = 'eid>id'", id);
        // Deleting a condition returns the conditions that remain, here only the "=" one.
        JSONArray left = postJson("/api/bi/dm/viewExpr/delete", obj("id", expr, "viewId", id)).getJSONArray("condtionList");
        assertEquals(1, left.size());
        assertEquals("=", left.getJSONObject(0).getString("conditionField"));
        // a view over this view (primary object) is deleted first
        JSONObject over = viewBody(name + "o", "dname");
        // The new view's primary object is the view just created, with type "view", and it joins
        // dept on eid > id.
        over.getJSONObject("viewData").fluentPut("primaryObjectId", id).put("primaryObjectType", "view");
        over.getJSONArray("condition").getJSONObject(0).fluentPut("primaryTableFieldId", "eid").fluentPut("primaryTableFieldName", "eid")
                .put("conditionField", ">");
        assertEquals("0", code(post(URL + "save", over)));
        // The view built on top is deleted before the one it depends on.
        assertEquals("0", code(post(URL + "delete", obj("id", one("select id from dm_view where name = ?", name + "o")))));
        assertEquals("0", code(post(URL + "delete", obj("id", id))));
        assertEquals(0, count("select count(*) from information_schema.views where table_schema = ? and table_name in (?, ?)",
                externalDb, name, name + "o"));
        // Deletion must remove the view's row, its conditions and its metadata from the
        // configuration tables.
        assertEquals(0, count("select (select count(*) from dm_view where id = ?) + (select count(*) from dm_view_expr where view_id = ?)"
                + " + (select count(*) from dm_view_metadata where view_id = ?)", id, id, id));
    }

    @Test
    void basicViewIsFlaggedLosesAFieldAndIsDeleted() throws Exception {
        String name = "vbasic_" + suffix;
        // No external view of this name was created. The reply is not checked, and the lookup
        // below throws if nothing was registered.
        post(URL + "saveExist", obj("data", obj("name", name, "datasourceId", sourceId),
                "viewMetaData", List.of(obj("fieldName", "eid"), obj("fieldName", "ename"))));
        String id = one("select id from dm_view where name = ?", name);
        // update sets the flag column, which is then read back as "1".
        assertEquals("0", code(post(URL + "update", obj("id", id, "flag", "1"))));
        assertEquals("1", one("select flag from dm_view where id = ?", id));
        // deleteMeta removes a single metadata row by its own id, leaving only eid.
        post(URL + "deleteMeta", obj("id", one("select id from dm_view_metadata where view_id = ? and field_name = 'ename'", id)));
        assertEquals(List.of("eid"), jdbc.queryForList("select field_name from dm_view_metadata where view_id = ?", String.class, id));
        // deleteBasicView must remove both the view row and its remaining metadata.
        assertEquals("0", code(post(URL + "deleteBasicView", obj("id", id))));
        assertEquals(0, count("select (select count(*) from dm_view where id = ?) + (select count(*) from dm_view_metadata where view_id = ?)", id, id));
    }

    /** Creates a join view of emp and dept on emp.dept_id = dept.id showing the named fields; returns its id. */
    private String createView(String name, String... shown) throws Exception {
        assertEquals("0", code(post(URL + "save", viewBody(name, shown))));
        return one("select id from dm_view where name = ?", name);
    }

    /**
     * Builds an "add" request that shows the named fields, in the given order, joined on the
     * default condition.
     */
    private JSONObject viewBody(String name, String... shown) {
        JSONArray editMeta = new JSONArray();
        for (String f : shown) {
            // The cached field objects are cloned, so top-level changes that tests make to
            // editMeta entries (description, fieldName) leave the shared cache unchanged.
            editMeta.add(fields.getJSONObject(f).clone());
        }
        JSONArray condition = new JSONArray();
        // This is the default join condition, emp.dept_id = dept.id.
        condition.add(obj("primaryTableFieldId", "dept_id", "primaryTableFieldName", "dept_id", "conditionField", "=",
                "relevanceFieldId", "id", "relevanceFieldName", "id"));
        return obj("operType", "add", "viewData", viewData(name), "condition", condition, "editMeta", editMeta);
    }

    /**
     * The view's own data, with emp as the primary table and dept as the joined table. An edit
     * adds an id to it.
     */
    private JSONObject viewData(String name) {
        return obj("name", name, "description", "join", "datasourceId", sourceId, "primaryObjectId", empId,
                "primaryObjectType", "table", "joinObjectType", "table", "joinObjectId", deptId);
    }

    /** Registers a table through /tableConfig/save, which also creates it in the external database; returns its id. */
    private String table(String name, JSONObject... meta) throws Exception {
        // isCreate "1" asks the server to create the table in the external database as well. The
        // reply is not checked, and the id is looked up by name and datasource.
        post("/api/bi/dm/tableConfig/save", obj("editType", "add", "table", obj("dataTableName", name, "datasourceId", sourceId,
                "isCreate", "1"), "tableMetaData", List.of(meta)));
        return one("select id from dm_table where data_table_name = ? and datasource_id = ?", name, sourceId);
    }

    private static JSONObject field(String name, String type, String primary) {
        // isKeyField is "0" only for dname and ename, and each description equals the field name,
        // which later tests rely on.
        return obj("fieldName", name, "fieldType", type, "fieldLength", "50", "description", name, "isPrimarykey", primary,
                "isKeyField", "dname".equals(name) || "ename".equals(name) ? "0" : "1", "isShow", "1", "status", 1);
    }

    private static JSONObject obj(Object... keysAndValues) {
        // JSONObject(true) keeps insertion order. Arguments alternate key and value; a non-String
        // key throws ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static String code(String reply) {
        // The tests treat returnCode "0" as success and "1" as refusal.
        return JSONObject.parseObject(reply).getJSONObject("message").getString("returnCode");
    }

    private String one(String sql, Object... args) {
        // queryForObject needs exactly one row; Spring throws when the query returns none or more
        // than one.
        return jdbc.queryForObject(sql, String.class, args);
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }
}
