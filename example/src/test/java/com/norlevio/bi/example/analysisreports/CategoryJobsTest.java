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

    String a;
    String b;
    String c;
    String idA;
    String idB;
    String idC;

    @BeforeEach
    void saveThreeLevels() throws Exception {
        String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        a = "甲" + suffix;
        b = "乙" + suffix;
        c = "丙" + suffix;
        idA = UUID.randomUUID().toString();
        idB = UUID.randomUUID().toString();
        idC = UUID.randomUUID().toString();
        assertEquals(0, save(idA, "类别选择", "", a).getJSONObject("message").getIntValue("returnCode"));
        assertEquals(0, save(idB, "node_" + a, a, b).getJSONObject("message").getIntValue("returnCode"));
        assertEquals(0, save(idC, "node_" + a + "_" + b, b, c).getJSONObject("message").getIntValue("returnCode"));
    }

    JSONObject save(String id, String parentId, String parentName, String name) throws Exception {
        return postJson(URL + "save", new JSONObject().fluentPut("id", id).fluentPut("parentId", parentId)
                .fluentPut("parentName", parentName).fluentPut("categoryIndex", name).fluentPut("status", true));
    }

    String path(String id) {
        return jdbc.queryForObject("select category_index from ar_category where id = ?", String.class, id);
    }

    int code(String url, String id) throws Exception {
        return postJson(URL + url, new JSONObject().fluentPut("id", id)).getJSONObject("message").getIntValue("returnCode");
    }

    @Test
    void saveStoresPathsAndUpdateCarriesNewPathToDocumentsAndTemplates() throws Exception {
        assertEquals(a, path(idA));
        assertEquals(a + "\\" + b, path(idB));
        assertEquals(a + "\\" + b + "\\" + c, path(idC));
        assertEquals(1, jdbc.queryForObject("select status from ar_category where id = ?", Integer.class, idC));

        String docId = UUID.randomUUID().toString();
        jdbc.update("insert into ar_document (id, category_id, category_index) values (?, ?, ?)", docId, idB, path(idB));
        jdbc.update("insert into ar_document_template (id, category_id, category_index) values (?, ?, ?)", docId, idB, path(idB));
        assertEquals(-1, code("isExist", idB));
        assertEquals(0, code("isExist", idC));

        // 修改时 parentId 为节点自身
        save(idB, "node_" + a + "_" + b, a, b + "改");
        String renamed = a + "\\" + b + "改";
        assertEquals(renamed, path(idB));
        assertEquals(renamed, jdbc.queryForObject("select category_index from ar_document where id = ?", String.class, docId));
        assertEquals(renamed, jdbc.queryForObject("select category_index from ar_document_template where id = ?", String.class, docId));
        assertEquals(renamed, postJson(URL + "findOne", new JSONObject().fluentPut("id", idB)).getJSONObject("data").getString("categoryIndex"));
    }

    @Test
    void saveRefusesFourthLevelAndNameEqualToParent() throws Exception {
        String id = UUID.randomUUID().toString();
        assertEquals(-2, save(id, "node_" + a + "_" + b + "_" + c, c, "丁").getJSONObject("message").getIntValue("returnCode"));
        assertEquals(-1, save(id, "node_" + a, a, a).getJSONObject("message").getIntValue("returnCode"));
        assertEquals(-1, save(id, "类别选择", "", a + "\\" + a).getJSONObject("message").getIntValue("returnCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from ar_category where id = ?", Integer.class, id));
    }

    Set<String> query(Map<String, Object> where) throws Exception {
        JSONObject reply = postJson(URL + "query", new JSONObject()
                .fluentPut("query", new JSONObject().fluentPut("where", where).toJSONString())
                .fluentPut("paging", "{\"currentPage\":1,\"pageSize\":50}"));
        return reply.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("id")).collect(Collectors.toSet());
    }

    @Test
    void queryListsSubtreeOfParentNodeAndSearchText() throws Exception {
        assertEquals(Set.of(idA, idB, idC), query(Map.of("parent_id", "node_" + a)));
        assertEquals(Set.of(idB, idC), query(Map.of("parent_id", "node_" + a + "_" + b)));
        assertEquals(Set.of(idC), query(Map.of("search_text", "%" + c)));
        JSONObject root = postJson(URL + "query", new JSONObject()
                .fluentPut("query", "{\"where\":{\"parent_id\":\"0\"}}").fluentPut("paging", "{\"currentPage\":1,\"pageSize\":2}"));
        assertEquals(2, root.getJSONArray("data").size());
        assertEquals(jdbc.queryForObject("select count(*) from ar_category", Long.class), root.getJSONObject("paging").getLong("total"));
    }

    static JSONObject child(JSONArray nodes, String name) {
        return nodes.stream().map(o -> (JSONObject) o).filter(o -> name.equals(o.getString("name"))).findFirst().orElse(null);
    }

    @Test
    void treeLeavesCarryIdAndPath() throws Exception {
        JSONObject tree = postJson(URL + "getDynamicTreeView", new JSONObject().fluentPut("tree", "t").fluentPut("parentId", "")
                .fluentPut("treeViewRootTreeNodeId", "node_").fluentPut("status", 0).fluentPut("type", "category"));
        JSONObject nodeA = child(tree.getJSONObject("data").getJSONArray("childNodes"), a);
        assertEquals("0", nodeA.getString("parentId"));
        JSONObject nodeB = child(nodeA.getJSONArray("childNodes"), b);
        JSONObject leaf = child(nodeB.getJSONArray("childNodes"), c).getJSONObject("data");
        assertEquals(idC, leaf.getString("treeNodeId"));
        assertEquals(path(idC), leaf.getString("treeNodeName"));
        assertNull(nodeB.get("data"));

        // 只取启用的类别; parentId 给出时只返回该一级节点的下级
        jdbc.update("update ar_category set status = 0 where id = ?", idC);
        tree = postJson(URL + "getDynamicTreeView", new JSONObject().fluentPut("parentId", "node_" + a)
                .fluentPut("treeViewRootTreeNodeId", "node_").fluentPut("type", "category"));
        JSONArray underA = tree.getJSONObject("data").getJSONArray("childNodes");
        assertEquals(1, underA.size());
        assertEquals(idB, underA.getJSONObject(0).getJSONObject("data").getString("treeNodeId"));
    }

    @Test
    void deleteIsRefusedWhileSubCategoriesExistAtEveryLevel() throws Exception {
        assertEquals(-1, code("delete", idA));
        assertEquals(-1, code("delete", idB));
        assertEquals(0, code("delete", idC));
        assertEquals(0, code("delete", idB));
        assertEquals(0, code("delete", idA));
        assertEquals(0, jdbc.queryForObject("select count(*) from ar_category where id in (?, ?, ?)", Integer.class, idA, idB, idC));
    }
}
