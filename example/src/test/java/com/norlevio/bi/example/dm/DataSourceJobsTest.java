/*
 * Drives the data-source endpoints under DS, the dm operation-log query and the category service,
 * and checks each through the HTTP replies, the mappers and the service. Every source a test saves
 * carries the per-instance tag as its categoryId, so a listing filtered by that tag sees only the
 * current test's rows. Log rows embed the tag in their table name, and categories use it as their
 * id. Replies are judged by message.returnCode: the tests expect 0 for success and 1 (or -1 from
 * the category service) for refusal. Tests that need an existing source go through saved, which
 * saves it and then finds its id by name within the tag.
 */
package com.norlevio.bi.example.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.DmContext;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.models.Category;
import com.norlevio.bi.dm.models.CategoryExample;
import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.services.CategoryService;
import com.norlevio.bi.dm.services.DmLogService;
import com.norlevio.bi.example.JobTest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Data sources, the operation log and the resource categories of the dm part.
 */
class DataSourceJobsTest extends JobTest {

    private static final String DS = "/api/bi/dm/datasource/";

    /** Category id of this test's data sources, so that listing by it sees only them. */
    private final String tag = "dsj-" + UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    private DmLogService dmLogService;

    /**
     * Inserts a Table row pointing at a source, giving delete a dependent to refuse; it is removed
     * again in the same test.
     */
    @Autowired
    private TableMapper tableMapper;

    /**
     * Inserts an IntelligentData item into a category so that category deletion has something to
     * refuse.
     */
    @Autowired
    private IntelligentDataMapper intelligentDataMapper;

    private Map<String, Object> source(String name, String port, String service) {
        Map<String, Object> source = new HashMap<>();
        source.put("name", name);
        source.put("type", "mysql");
        source.put("server", "127.0.0.1");
        source.put("port", port);
        source.put("service", service);
        source.put("username", "root");
        source.put("password", "");
        source.put("status", 1);
        source.put("categoryId", tag);
        return source;
    }

    /**
     * fastjson's getIntValue gives 0 when returnCode is absent, so a reply without that key reads
     * as success.
     */
    private int code(JSONObject reply) {
        return reply.getJSONObject("message").getIntValue("returnCode");
    }

    private int save(Map<String, Object> source) throws Exception {
        // The endpoint expects the source wrapped under the key "source".
        return code(postJson(DS + "save", Map.of("source", source)));
    }

    /** Saves a reachable source and returns its stored id. */
    private String saved(String name) throws Exception {
        // The save is asserted first, so a refused save fails here and not later as an index error
        // on an empty list.
        assertEquals(0, save(source(name, "3306", externalDb)));
        // The name filter plus the tag narrows the list to this row; the first match is taken.
        return list(Map.of("categoryId", tag, "name", name)).getJSONObject(0).getString("id");
    }

    private JSONArray list(Object filter) throws Exception {
        return postJson(DS + "findAll", filter).getJSONArray("data");
    }

    private JSONObject findOne(String id) throws Exception {
        return postJson(DS + "findOne", Map.of("id", id)).getJSONObject("data");
    }

    @Test
    void saveInsertsAReachableSourceAndUpdatesItById() throws Exception {
        String id = saved("sales");
        JSONObject stored = findOne(id);
        assertEquals(externalDb, stored.getString("service"));
        assertEquals(tag, stored.getString("categoryId"));

        // A body that carries an existing id updates that row: afterwards the tag still holds one
        // source, renamed, not two.
        Map<String, Object> changed = source("sales-2", "3306", externalDb);
        changed.put("id", id);
        assertEquals(0, save(changed));
        assertEquals("sales-2", findOne(id).getString("name"));
        assertEquals(1, list(Map.of("categoryId", tag)).size());
    }

    @Test
    void saveRefusesAnUnreachableSourceAndStoresNothing() throws Exception {
        // Port 1 makes the source unreachable, so save answers 1, and the empty listing shows that
        // nothing was stored.
        assertEquals(1, save(source("bad-port", "1", externalDb)));
        assertEquals(0, list(Map.of("categoryId", tag)).size());
    }

    @Test
    void checkSourceTellsAReachableDatabaseFromAMissingOne() throws Exception {
        assertEquals(0, code(postJson(DS + "checkSource", source("ok", "3306", externalDb))));
        // The tag with hyphens turned into underscores names a database that does not exist, so
        // the check answers 1 even though the server itself is reachable.
        assertEquals(1, code(postJson(DS + "checkSource", source("no-db", "3306", tag.replace('-', '_')))));
    }

    @Test
    void findAllFiltersByTheRequestOrFiledValueAndPages() throws Exception {
        saved("alpha");
        saved("beta");
        // " et " with its spaces is not a substring of "beta", yet beta is the first match, so the
        // name filter is expected to trim the value and match on a substring.
        assertEquals("beta", list(Map.of("categoryId", tag, "name", " et ")).getJSONObject(0).getString("name"));
        // Both sources were saved with status 1, so a status filter of "0" finds none.
        assertEquals(0, list(Map.of("categoryId", tag, "status", "0")).size());
        // filedValue carries the filters as a JSON string; tag plus the shared service matches
        // both sources.
        assertEquals(2, list(Map.of("filedValue", JSON.toJSONString(Map.of("categoryId", tag, "service", externalDb)))).size());

        // Paging travels in the query string. With 2 rows and pageSize 1, page 2 holds one row,
        // and the total of 2 comes back in the X-Total-Count header, not in the body.
        MockHttpServletResponse paged = mvc.perform(MockMvcRequestBuilders.post(DS + "findAll?page=2&pageSize=1")
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(Map.of("categoryId", tag))))
                .andReturn().getResponse();
        assertEquals("2", paged.getHeader("X-Total-Count"));
        assertEquals(1, JSON.parseObject(paged.getContentAsString()).getJSONArray("data").size());
    }

    @Test
    void deleteIsRefusedWhileATableUsesTheSource() throws Exception {
        String id = saved("used");
        Table table = new Table();
        table.setId(tag);
        table.setDatasourceId(id);
        tableMapper.insert(table);

        // The Table row refers to the source, so delete answers 1 and the source keeps its name.
        assertEquals(1, code(postJson(DS + "delete", Map.of("id", id))));
        assertEquals("used", findOne(id).getString("name"));

        tableMapper.deleteByPrimaryKey(tag);
        assertEquals(0, code(postJson(DS + "delete", Map.of("id", id))));
        assertNull(findOne(id));
    }

    @Test
    void operationLogQueryFiltersAndListsNewestFirst() throws Exception {
        // Rows are written at seconds 1, 3, 2 (out of order), so the newest-first check below
        // really depends on sorting: expected order 3, 2, 1.
        log("amount", "新增", "admin", 1L);
        log("price", "删除", "admin", 3L);
        log("amount", "新增", "test_user", 2L);

        // The filter is the bare tag while stored names are tag + "_orders", so tableName is
        // expected to match as a part of the name.
        JSONArray all = postJson("/api/bi/dm/dmLog/query", Map.of("filedValue", Map.of("tableName", tag))).getJSONArray("data");
        assertEquals(List.of(time(3), time(2), time(1)), all.stream().map(o -> ((JSONObject) o).getLong("operateTime")).collect(Collectors.toList()));

        // Partial values "amo" and "adm" with type "新增" leave only the second-1 row: the test_user
        // row fails on operator and the price row fails on field and type.
        JSONArray some = postJson("/api/bi/dm/dmLog/query", Map.of("filedValue",
                Map.of("tableName", tag, "tableMetaName", "amo", "operateType", "新增", "operator", "adm"))).getJSONArray("data");
        assertEquals(1, some.size());
        assertEquals(time(1), some.getJSONObject(0).getLongValue("operateTime"));

        // Paging is a JSON string; page 2 of size 2 over 3 rows holds only the oldest row, while
        // paging.total still reports 3.
        JSONObject page = postJson("/api/bi/dm/dmLog/query", Map.of("filedValue", Map.of("tableName", tag), "paging", "{\"currentPage\":2,\"pageSize\":2}"));
        assertEquals(List.of(time(1)), page.getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("operateTime")).collect(Collectors.toList()));
        assertEquals(3, page.getJSONObject("paging").getIntValue("total"));
    }

    private void log(String field, String type, String operator, long second) {
        DmLog log = new DmLog();
        log.setTableName(tag + "_orders");
        log.setTableMetaName(field);
        log.setOperateType(type);
        log.setOperator(operator);
        log.setOperateTime(new Date(time(second)));
        dmLogService.save(log, "ok");
    }

    private static long time(long second) {
        // Fixed millisecond base plus whole seconds, e.g. time(2) = 1700000002000, so inserted and
        // read values compare exactly.
        return 1700000000000L + second * 1000;
    }

    @Test
    void categoryServiceSavesFindsAndDeletes() {
        // The service comes from the DmContext singleton, not from Spring injection.
        CategoryService categories = DmContext.getInstance().getCategoryService();
        Category category = new Category();
        category.setId(tag);
        category.setName("first");
        categories.save(category);
        category.setName("second");
        // Saving the same id a second time updates the name instead of adding a row, as the count
        // of 1 below confirms.
        categories.save(category);

        assertEquals("second", categories.findOne(tag).getName());
        assertEquals(1, categories.findAll(new CategoryExample()).stream().filter(c -> tag.equals(c.getId())).count());
        assertEquals(1, categories.delete(tag));
        assertNull(categories.findOne(tag));
    }

    @Test
    void categoryDeleteIsRefusedWhileASourceOrAnIntelligentDataItemUsesIt() throws Exception {
        CategoryService categories = DmContext.getInstance().getCategoryService();
        Category category = new Category();
        category.setId(tag);
        categories.save(category);

        Category other = new Category();
        other.setId(tag + "-2");
        categories.save(other);
        String id = saved("in-category");
        // delete takes comma-separated ids. The saved source still uses tag, so the call answers
        // -1 and the other category survives too: nothing is deleted.
        assertEquals(-1, categories.delete(other.getId() + "," + tag));
        assertEquals(other.getId(), categories.findOne(other.getId()).getId());

        // Deleting the source frees the category; the IntelligentData item inserted next blocks
        // deletion again on its own.
        postJson(DS + "delete", Map.of("id", id));
        IntelligentData item = new IntelligentData();
        item.setId(tag);
        item.setCategoryId(tag);
        intelligentDataMapper.insert(item);
        assertEquals(-1, categories.delete(tag));
        assertEquals(tag, categories.findOne(tag).getId());

        intelligentDataMapper.deleteByPrimaryKey(tag);
        // With both dependents gone, the two-id delete answers 1.
        assertEquals(1, categories.delete(other.getId() + "," + tag));
    }
}
