/*
 * Tests the intelligent-data endpoints, whose items differ by dataType: type 1 holds a time
 * dimension, format and offset; type 2 reads one field of a registered table under conditions;
 * type 3 is a formula over other items by name; type 5 describes a chart. PER_CLASS lets the
 * non-static @BeforeAll set the instance fields ds, table and chart once for all tests. It creates
 * and fills a table in the external database, registers it with metadata for five columns, and
 * saves seven items. Tests read those items back by name through the mapper, and @AfterAll drops
 * the table. Every item name ends in sfx, so filtering by sfx sees only this class's items.
 */
package com.norlevio.bi.example.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.mappers.TableMetaDataMapper;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.example.JobTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Intelligent data jobs on a table created in the external database and registered through the mappers.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class IntelligentDataJobsTest extends JobTest {

    private static final String URL = "/api/bi/dm/intelligentData/";

    @Autowired
    TableMetaDataMapper tableMetaDataMapper;
    @Autowired
    IntelligentDataMapper intelligentDataMapper;

    /**
     * Under PER_CLASS a single instance exists, so setup and every test share this one suffix.
     */
    private final String sfx = UUID.randomUUID().toString().substring(0, 8);
    private final String tableName = "idt_sales_" + sfx;
    /**
     * Captured once, so the month stored in the rows and the month in the expectations stay the
     * same even when a run crosses a month boundary.
     */
    private final YearMonth now = YearMonth.now();
    private String ds;
    private String table;
    private JSONObject chart;

    @BeforeAll
    void registerTableAndSaveOneItemOfEachType() throws Exception {
        // A SQL date literal 40 days back, so only row 4 carries today's date in sold_on.
        String old = "'" + LocalDate.now().minusDays(40) + "'";
        // Rows: 1 = five months ago, north, 1/1; 2 = two months ago, north, 100.50/60; 3 = this
        // month, north, 150.75/80; 4 = this month, south, 90/50, sold today. The preview
        // expectations trace back to these.
        external("create table " + tableName + " (id int primary key, stat_month varchar(7),"
                + " region varchar(20), amount decimal(10,2), cost decimal(10,2), sold_on date)",
                "insert into " + tableName + " values (1,'" + now.minusMonths(5) + "','north',1,1," + old + "),"
                + " (2,'" + now.minusMonths(2) + "','north',100.50,60," + old + "), (3,'" + now + "','north',150.75,80," + old + "),"
                + " (4,'" + now + "','south',90,50,'" + LocalDate.now() + "')");
        Table registered = registerExternalTable(tableName);
        ds = registered.getDatasourceId();
        table = registered.getId();
        // Each metadata id comes from meta(), so requests can name a field by that id; the
        // descriptions come back later as yNameData.
        for (String[] f : new String[][] {{"stat_month", "统计月份"}, {"region", "区域"}, {"amount", "销售额"}, {"cost", "成本"}, {"sold_on", "日期"}}) {
            TableMetaData m = new TableMetaData();
            m.setId(meta(f[0]));
            m.setTableId(table);
            m.setFieldName(f[0]);
            m.setDescription(f[1]);
            tableMetaDataMapper.insert(m);
        }
        // now and ago2 are month items with offsets 0 and -2; the chart uses them as its start and
        // end.
        save("now", "1", json("timeDimension", "currentMonth", "timeFormat", "month3", "valueConditions", "0"));
        save("ago2", "1", json("timeDimension", "currentMonth", "timeFormat", "month3", "valueConditions", "-2"));
        save("today", "1", json("timeDimension", "currentDay", "timeFormat", "day1", "valueConditions", "0"));
        // amount resolves to this month's north amount, 150.75 (row 3); cost to this month's south
        // cost, 50.00 (row 4).
        save("amount", "2", value("amount", "now", "north"));
        save("cost", "2", value("cost", "now", "south"));
        // The formula names the two items by their suffixed names, and its preview is
        // "150.75-50.00=100.75".
        save("margin", "3", json("options", "{'name':'amount" + sfx + "'}-{'name':'cost" + sfx + "'}"));
        // Amount and cost against stat_month, between ago2 and now, with cost on the right axis.
        // Kept in a field because tablePreview and lineGraphPreview reuse it.
        chart = json("choseDataSourceX", ds, "choseTableX", table, "choseMetaX", "amount,cost",
                "choseMetaXId", meta("amount") + "," + meta("cost"), "choseMetaY", "stat_month", "conditionMeta", "stat_month",
                "conditionStartId", item("ago2").getId(), "conditionEndId", item("now").getId(),
                "graphType", "barLineGraph", "choseMetaRX", "cost");
        save("chart", "5", chart);
    }

    @AfterAll
    void dropExternalTable() throws Exception {
        // "if exists" lets teardown pass even when setup failed before the create.
        external("drop table if exists " + tableName);
    }

    /** Runs statements in the external database. */
    private void external(String... sqls) throws Exception {
        // Connects straight to the external database by JDBC and runs the statements in order on
        // one Statement; try-with-resources closes both.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + externalDb, "root", "");
             Statement st = c.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    @Test
    void saveRefusesSameNameUpdatesByIdAndDeletes() throws Exception {
        // the options of types 2 and 3 are read back in previewOfStoredValueFormulaAndChartItems
        assertEquals("barLineGraph", JSON.parseObject(item("chart").getOptions()).getString("graphType"));

        // The first save of "tmp" answers 0. A second one with the same name and no id answers 1
        // and leaves the first options (currentYear) in place.
        assertEquals(0, save("tmp", "1", json("timeDimension", "currentYear", "timeFormat", "year1", "valueConditions", "0")));
        assertEquals(1, save("tmp", "1", json("timeDimension", "currentDay", "timeFormat", "day1", "valueConditions", "0")));
        assertEquals(1, items("tmp").size());
        IntelligentData tmp = item("tmp");
        assertEquals("currentYear", JSON.parseObject(tmp.getOptions()).getString("timeDimension"));

        // With the stored id in the body the same name is accepted as an update, which also sets
        // modifiedDate.
        assertEquals(0, save("tmp", "1", json("id", tmp.getId(), "timeDimension", "currentDay", "timeFormat", "day1", "valueConditions", "3")));
        IntelligentData updated = item("tmp");
        assertEquals("3", JSON.parseObject(updated.getOptions()).getString("valueConditions"));
        assertNotNull(updated.getModifiedDate());

        post(URL + "delete", "{\"id\":\"" + tmp.getId() + "\"}");
        assertNull(intelligentDataMapper.selectByPrimaryKey(tmp.getId()));
    }

    @Test
    void queryFiltersAndPagesAndQueryTypeGroups() throws Exception {
        // Type 2 items whose name holds sfx are amount and cost, so a page of size 1 has one row
        // while paging.total is 2.
        JSONObject page = postJson(URL + "query", "{\"dataType\":\"2\",\"name\":\"" + sfx + "\",\"paging\":\"{currentPage:1,pageSize:1}\"}");
        assertEquals(1, page.getJSONArray("data").size());
        assertEquals(2, page.getJSONObject("paging").getIntValue("total"));
        // The creator, category and a creation date range from today to tomorrow match the seven
        // items saved in setup.
        JSONObject byUser = postJson(URL + "query", "{\"searchParams\":\"{createdBy:'u" + sfx + "',categoryName:'c" + sfx
                + "',startValue:'" + LocalDate.now() + "',endValue:'" + LocalDate.now().plusDays(1) + "'}\"}");
        assertEquals(7, byUser.getJSONArray("data").size());
        // A date range in 2001 excludes every item of this run.
        assertEquals(0, postJson(URL + "query", "{\"name\":\"" + sfx + "\",\"startValue\":\"2001-01-01\",\"endValue\":\"2001-12-31\"}")
                .getJSONArray("data").size());

        // queryType groups items by type. timeData is sorted before comparing because only its
        // members are checked, not its order.
        JSONObject types = postJson(URL + "queryType", "{\"value\":\"{name:'" + sfx + "'}\"}");
        assertEquals(List.of("ago2" + sfx, "now" + sfx, "today" + sfx), names(types.getJSONArray("timeData")).stream().sorted().toList());
        assertEquals(2, types.getJSONArray("valueData").size());
        assertEquals(List.of("margin" + sfx), names(types.getJSONArray("valueForm")));
        assertEquals(List.of("chart" + sfx), names(types.getJSONArray("graphicData")));
    }

    @Test
    void previewOfTimeItemsFollowsDimensionAndFormat() throws Exception {
        LocalDate d = LocalDate.now().minusDays(1);
        LocalDate m = LocalDate.now().minusMonths(1);
        LocalDate q = LocalDate.now().minusMonths(3);
        // Each case uses offset -1, so the expected text is built from a date one unit back. For
        // example, if three months ago is August, the quarter is (8 + 2) / 3 = 3; month5 gives the
        // first day of the previous month.
        String[][] cases = {
                {"currentYear", "year2", (LocalDate.now().getYear() - 1) + "年"},
                {"currentQuarter", "quarter3", q.getYear() + "年第" + ((q.getMonthValue() + 2) / 3) + "季度"},
                {"currentMonth", "month4", m.format(DateTimeFormatter.ofPattern("yyyyMM"))},
                {"currentMonth", "month5", m.format(DateTimeFormatter.ofPattern("yyyy-MM")) + "-01"},
                {"currentDay", "day2", d.format(DateTimeFormatter.ofPattern("MM月dd日"))},
        };
        for (String[] c : cases) {
            // The format name is passed as the assertion message, so a failure shows which case
            // broke.
            assertEquals(c[2], preview("1", json("timeDimension", c[0], "timeFormat", c[1], "valueConditions", "-1")), c[1]);
        }
    }

    @Test
    void previewOfStoredValueFormulaAndChartItems() throws Exception {
        assertEquals("150.75", preview(item("amount")));
        assertEquals("50.00", preview(item("cost")));
        assertEquals("150.75-50.00=100.75", preview(item("margin")));
        assertEquals("此类型无预览值", preview(item("chart")));
        // sold_on equal to the today item matches only row 4, giving 90.00.
        assertEquals("90.00", preview("2", json("choseDataSourceId", ds, "choseTable", table, "choseMeta", meta("amount"),
                "conditionField", meta("sold_on"), "condition", "equal", "valueConditionId", item("today").getId())));
        // The ago2 month and region south match no row (row 2 is north), so the not-found text
        // comes back.
        assertEquals("未查到相应数据!", preview("2", json("choseDataSourceId", ds, "choseTable", table,
                "choseMeta", meta("amount"), "conditionField", meta("stat_month"), "condition", "equal",
                "valueConditionId", item("ago2").getId(), "conditionField1", meta("region"), "valueCondition1", "south")));
        // Both a formula naming a missing item and one with no item reference are expected to give
        // "错误的公式!".
        assertEquals("错误的公式!", preview("3", json("options", "{'name':'missing" + sfx + "'}+1")));
        assertEquals("错误的公式!", preview("3", json("options", "'abc'.length()")));
        // The condition "<>" is expected to give "数据异常!" instead of a value.
        assertEquals("数据异常!", preview("2", json("choseDataSourceId", ds, "choseTable", table, "choseMeta", meta("amount"),
                "conditionField", meta("sold_on"), "condition", "<>", "valueConditionId", item("today").getId())));
    }

    @Test
    void previewValueAndDatabaseValueApplyTheirConditions() throws Exception {
        assertEquals("90.00", postJson(URL + "previewValue", value("amount", "now", "south")).getString("data"));
        JSONObject db = value("amount", "now", "north");
        // condition0 replaced by the literal month two months ago selects row 2 (north), giving
        // 100.50; adding region south then matches nothing.
        db.put("condition0", now.minusMonths(2).toString());
        assertEquals("100.50", postJson(URL + "previewDatabaseValue", db).getString("data"));
        db.put("condition1", "south");
        assertEquals("未查到相应数据!", postJson(URL + "previewDatabaseValue", db).getString("data"));
    }

    @Test
    void chartDataTakesRowsBetweenTheTwoTimeItems() throws Exception {
        // Rows from the ago2 month to the now month are rows 2, 3 and 4, with row 2 first.
        JSONArray rows = postJson(URL + "tablePreview", chart).getJSONArray("data");
        assertEquals(3, rows.size());
        assertEquals(json("stat_month", now.minusMonths(2).toString(), "amount", "100.50", "cost", "60.00"), rows.getJSONObject(0));

        JSONObject bar = postJson(URL + "lineGraphPreview", chart);
        // One month per row, so the current month appears twice (rows 3 and 4).
        assertEquals(List.of(now.minusMonths(2).toString(), now.toString(), now.toString()), bar.getJSONArray("yLineData").toJavaList(String.class));
        // Each xLineData entry is a JSON array string; rXLineData holds only the right-axis field,
        // cost.
        assertEquals("[\"100.50\",\"60.00\"]", bar.getJSONArray("xLineData").getString(0));
        assertEquals("[\"60.00\"]", bar.getJSONArray("rXLineData").getString(0));
        assertEquals(List.of("销售额", "成本"), bar.getJSONArray("yNameData").toJavaList(String.class));
        // A copy, so the shared chart field stays a bar chart for the other tests.
        JSONObject line = (JSONObject) chart.clone();
        line.put("graphType", "lineGraph");
        // A plain line graph has no right axis, so rXLineData is absent.
        assertFalse(postJson(URL + "lineGraphPreview", line).containsKey("rXLineData"));

        // A field list containing a subselect yields no data rows.
        line.put("choseMetaX", "cost,(select 1) as amount");
        assertTrue(postJson(URL + "tablePreview", line).getJSONArray("data").isEmpty());
    }

    private String meta(String field) {
        // For example, meta("amount") is "idt-m-amount-" plus sfx, the same id inserted in setup.
        return "idt-m-" + field + "-" + sfx;
    }

    /** A type 2 request: the field where the month is the time item's and the region is given. */
    private JSONObject value(String field, String timeItem, String region) {
        // condition0 carries the time item's suffixed name, and valueConditionId its stored id.
        return json("choseDataSource", ds, "choseTable", table, "choseMeta", meta(field),
                "conditionField0", meta("stat_month"), "condition0", timeItem + sfx, "valueConditionId", item(timeItem).getId(),
                "conditionField1", meta("region"), "condition1", region);
    }

    private static JSONObject json(String... pairs) {
        JSONObject object = new JSONObject(true);
        // The i + 1 bound ignores a trailing key without a value; the ordered JSONObject keeps
        // keys in insertion order.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    /** Saves an item (name suffixed) and returns the reply code. */
    private int save(String name, String dataType, JSONObject fields) throws Exception {
        // The clone keeps name, dataType, categoryName and createdBy out of the caller's object,
        // which matters for the shared chart.
        JSONObject req = (JSONObject) fields.clone();
        req.put("name", name + sfx);
        req.put("dataType", dataType);
        req.put("categoryName", "c" + sfx);
        req.put("createdBy", "u" + sfx);
        return postJson(URL + "save", req).getJSONObject("message").getIntValue("returnCode");
    }

    private List<IntelligentData> items(String name) {
        IntelligentDataExample example = new IntelligentDataExample();
        // Matches the exact suffixed name; item() takes the first match and throws when there is
        // none.
        example.createCriteria().andNameEqualTo(name + sfx);
        return intelligentDataMapper.selectByExample(example);
    }

    private IntelligentData item(String name) {
        return items(name).get(0);
    }

    private String preview(IntelligentData item) throws Exception {
        return postJson(URL + "getPreview", item).getString("data");
    }

    /**
     * Previews an unsaved item built from a dataType and options alone.
     */
    private String preview(String dataType, JSONObject options) throws Exception {
        IntelligentData item = new IntelligentData();
        item.setDataType(dataType);
        item.setOptions(options.toJSONString());
        return preview(item);
    }

    private static List<String> names(JSONArray items) {
        return items.stream().map(o -> ((JSONObject) o).getString("name")).toList();
    }
}
