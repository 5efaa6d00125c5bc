/*
 * Drives the category endpoints through MockMvc and checks the results in both the replies and the
 * tables, through JdbcTemplate. Before each test a three-level tree is saved: the root uses
 * parentId 类别选择, and each lower parentId is node_ followed by the ancestor names joined by
 * underscores. Names and ids carry a random suffix, so tests do not collide with rows other tests
 * leave in the shared database.
 */
package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.example.JobTest;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Report categories: a three-level tree A\B\C saved, found, listed, shown as a tree and deleted.
 */
class CategoryJobsTest extends JobTest {

    static final String URL = "/api/bi/analysisreports/category/";

    @Autowired
    JdbcTemplate jdbc;

    /**
     * JUnit makes a new instance for each test method by default, so each test gets a fresh
     * 8-character suffix.
     */
    String s = UUID.randomUUID().toString().substring(0, 8);
    String a = "甲" + s, b = "乙" + s, c = "丙" + s;
    String idA = "A" + s, idB = "B" + s, idC = "C" + s;

    @BeforeEach
    void saveThreeLevels() throws Exception {
        assertEquals(0, save(idA, "类别选择", "", a));
        assertEquals(0, save(idB, "node_" + a, a, b));
        assertEquals(0, save(idC, "node_" + a + "_" + b, b, c));
    }

    /**
     * Returns the returnCode of the reply's message: 0 on success, and a negative code when the
     * save is refused, as the tests below show.
     */
    int save(String id, String parentId, String parentName, String name) throws Exception {
        return code("save", new JSONObject().fluentPut("id", id).fluentPut("parentId", parentId)
                .fluentPut("parentName", parentName).fluentPut("categoryIndex", name).fluentPut("status", true));
    }

    /**
     * A String body is taken as an id and sent as an object with that id; any other body is sent
     * as it is.
     */
    int code(String url, Object body) throws Exception {
        return postJson(URL + url, body instanceof String ? Map.of("id", body) : body).getJSONObject("message").getIntValue("returnCode");
    }

    String path(String table, String id) {
        return jdbc.queryForObject("select category_index from " + table + " where id = ?", String.class, id);
    }

    @Test
    void saveStoresPathsAndUpdateCarriesNewPathToDocumentsAndTemplates() throws Exception {
        assertEquals(a, path("ar_category", idA));
        // Paths join level names with a single backslash: for C the path is a\b\c, with the
        // suffixed names.
        assertEquals(a + "\\" + b + "\\" + c, path("ar_category", idC));
        String doc = "D" + s;
        jdbc.update("insert into ar_document (id, category_id) values (?, ?)", doc, idB);
        jdbc.update("insert into ar_document_template (id, category_id) values (?, ?)", doc, idB);
        // -1 for B, which the inserted document and template rows now reference, and 0 for C,
        // which nothing references.
        assertEquals(-1, code("isExist", idB));
        assertEquals(0, code("isExist", idC));

        // 修改时 parentId 为节点自身
        save(idB, "node_" + a + "_" + b, a, b + "改");
        // After the rename, rows pointing at B hold the new path a\b改 in their own category_index,
        // and findOne reports it too.
        String renamed = a + "\\" + b + "改";
        assertEquals(renamed, path("ar_document", doc));
        assertEquals(renamed, path("ar_document_template", doc));
        assertEquals(renamed, postJson(URL + "findOne", Map.of("id", idB)).getJSONObject("data").getString("categoryIndex"));
    }

    @Test
    void saveRefusesFourthLevelAndNameEqualToParent() throws Exception {
        // C sits on the third level, so a child of it is refused with -2.
        assertEquals(-2, save("X" + s, "node_" + a + "_" + b + "_" + c, c, "丁"));
        assertEquals(-1, save("X" + s, "node_" + a, a, a));
        // A root name containing the backslash separator is refused with -1 as well.
        assertEquals(-1, save("X" + s, "类别选择", "", a + "\\" + a));
        // None of the refused saves leaves a row behind.
        assertEquals(0, jdbc.queryForObject("select count(*) from ar_category where id = ?", Integer.class, "X" + s));
    }

    JSONObject query(String where, int pageSize) throws Exception {
        // where and paging travel as JSON text inside the body, not as nested objects.
        return postJson(URL + "query", Map.of("query", "{\"where\":" + where + "}", "paging", "{\"pageSize\":" + pageSize + "}"));
    }

    Set<String> ids(String where) throws Exception {
        return query(where, 50).getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("id")).collect(Collectors.toSet());
    }

    @Test
    void queryListsSubtreeOfParentNodeAndSearchText() throws Exception {
        // A node's own row is part of its subtree, so node_a returns A, B and C.
        assertEquals(Set.of(idA, idB, idC), ids("{\"parent_id\":\"node_" + a + "\"}"));
        assertEquals(Set.of(idB, idC), ids("{\"parent_id\":\"node_" + a + "_" + b + "\"}"));
        assertEquals(Set.of(idC), ids("{\"search_text\":\"%" + c + "\"}"));
        assertEquals(Set.of(idB, idC), ids("{\"search_text\":\"" + b + "\"}"));
        JSONObject root = query("{\"parent_id\":\"0\"}", 2);
        assertEquals(2, root.getJSONArray("data").size());
        // With pageSize 2 only two root rows come back, yet paging.total counts every row in
        // ar_category.
        assertEquals(jdbc.queryForObject("select count(*) from ar_category", Long.class), root.getJSONObject("paging").getLong("total"));
    }

    @Test
    void queryListsSubtreeOfParentWithQuoteInName() throws Exception {
        // A leading single quote in the name must survive in the parent_id filter.
        String q = "'" + a;
        assertEquals(0, save("Q" + s, "类别选择", "", q));
        assertEquals(0, save("R" + s, "node_" + q, q, b));
        assertEquals(Set.of("Q" + s, "R" + s), ids("{\"parent_id\":\"node_" + q + "\"}"));
    }

    static JSONObject child(JSONObject node, String name) {
        // get() throws NoSuchElementException when no child has that name, which fails the test.
        return node.getJSONArray("childNodes").stream().map(o -> (JSONObject) o).filter(o -> name.equals(o.getString("name"))).findFirst().get();
    }

    JSONArray tree(String parentId) throws Exception {
        return postJson(URL + "getDynamicTreeView", Map.of("parentId", parentId, "treeViewRootTreeNodeId", "node_", "type", "category"))
                .getJSONObject("data").getJSONArray("childNodes");
    }

    @Test
    void treeLeavesCarryIdAndPath() throws Exception {
        // The top-level array is wrapped in an object so child can search it like any node.
        JSONObject nodeA = child(new JSONObject().fluentPut("childNodes", tree("")), a);
        assertEquals("0", nodeA.getString("parentId"));
        JSONObject nodeB = child(nodeA, b);
        // B has a child, so it carries no data; only the leaf C has data, with its id and full
        // path.
        assertNull(nodeB.get("data"));
        JSONObject leaf = child(nodeB, c).getJSONObject("data");
        assertEquals(idC, leaf.getString("treeNodeId"));
        assertEquals(path("ar_category", idC), leaf.getString("treeNodeName"));

        // 只取启用的类别; 给出 parentId 时只返回该节点的下级
        jdbc.update("update ar_category set status = 0 where id = ?", idC);
        JSONArray underA = tree("node_" + a);
        // With C disabled, the subtree under A holds only B, which now comes back as a leaf with
        // data.
        assertEquals(1, underA.size());
        assertEquals(idB, underA.getJSONObject(0).getJSONObject("data").getString("treeNodeId"));
        // A double quote in parentId comes back unchanged in the reply.
        assertEquals("node_\"" + a, postJson(URL + "getDynamicTreeView", Map.of("parentId", "node_\"" + a)).getJSONObject("data").getString("parentId"));
        // A saved name starting with a double quote gives the node id node_ plus that name.
        assertEquals(0, save("Q" + s, "类别选择", "", "\"" + a));
        assertEquals("node_\"" + a, child(new JSONObject().fluentPut("childNodes", tree("")), "\"" + a).getString("id"));
    }

    @Test
    void deleteIsRefusedWhileSubCategoriesExistAtEveryLevel() throws Exception {
        // Deletion is refused with -1 while a category has children, so the tree can only be
        // removed bottom up: C, then B, then A.
        assertEquals(-1, code("delete", idA));
        assertEquals(-1, code("delete", idB));
        assertEquals(0, code("delete", idC));
        assertEquals(0, code("delete", idB));
        assertEquals(0, code("delete", idA));
        assertEquals(0, jdbc.queryForObject("select count(*) from ar_category where id in (?, ?, ?)", Integer.class, idA, idB, idC));
    }
}
