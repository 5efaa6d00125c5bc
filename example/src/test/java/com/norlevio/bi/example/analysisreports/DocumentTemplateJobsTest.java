/*
 * Exercises the report-template and chapter-template endpoints. Results are checked partly through
 * the replies and partly by reading ar_document_template and ar_document_chapter_template directly
 * with JdbcTemplate. Before every test a template tid is saved with a root chapter top and two
 * children under it, so each test starts from that tree. title, tid and top are fresh random
 * values for each test instance. Order ids are strings that the endpoints derive from the parent's
 * order id, and the direct query sorts them as stored.
 */
package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.example.JobTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Report templates and their chapter templates: a template with chapters 1, 11, 12 saved, listed,
 * created from, copied and deleted.
 */
class DocumentTemplateJobsTest extends JobTest {

    static final String T = "/api/bi/analysisreports/documentTemplate/";
    static final String C = "/api/bi/analysisreports/documentchaptertemplate/";

    @Autowired
    JdbcTemplate jdbc;

    /**
     * The random 8-character tail keeps the title filters in findAll from matching templates saved
     * by other tests.
     */
    String title = "模板" + UUID.randomUUID().toString().substring(0, 8);
    String tid = UUID.randomUUID().toString();
    String top = UUID.randomUUID().toString();

    static JSONObject chapter(String id, String parentId, String templateId, String status) {
        // Each chapter's name is 章 followed by its id. status is sent as a string, and the save
        // endpoint does not always store it as sent.
        return new JSONObject(Map.of("id", id, "parentId", parentId, "documentTemplateId", templateId, "name", "章" + id, "status", status));
    }

    @BeforeEach
    void saveTemplateWithChapters() throws Exception {
        post(T + "save", Map.of("id", tid, "title", title));
        // All three chapters go in one request: the root top, then its children top+a and top+b.
        post(C + "save", List.of(chapter(top, "0-0-0-0", tid, "1"), chapter(top + "a", top, tid, "1"), chapter(top + "b", top, tid, "1")));
    }

    List<Map<String, Object>> chapters(String templateId) {
        // Sorting by order_id compares the stored strings, so 111 falls between 11 and 12.
        return jdbc.queryForList("select id, parent_id, order_id, status from ar_document_chapter_template"
                + " where document_template_id = ? order by order_id", templateId);
    }

    int templates(String id) {
        // Gives 1 while the template row exists and 0 after it is deleted.
        return jdbc.queryForObject("select count(*) from ar_document_template where id = ?", Integer.class, id);
    }

    @Test
    void saveInsertsWithGeneratedIdThenUpdatesTitleAndCategoryAndDeletes() throws Exception {
        // Saving without an id inserts a new template with a generated id and status 1, so the row
        // is found by its unique title.
        post(T + "save", Map.of("title", title + "新"));
        Map<String, Object> row = jdbc.queryForMap("select id, status from ar_document_template where title = ?", title + "新");
        String id = (String) row.get("id");
        assertEquals(1, row.get("status"));
        post(T + "saveTitle", Map.of("id", id, "title", title + "改"));
        // The Java literal 甲\\乙 holds one backslash, and it must come back unchanged from
        // findDocumentTemplateById.
        JSONObject reply = postJson(T + "saveCategory", Map.of("id", id, "categoryId", "k1", "categoryIndex", "甲\\乙"));
        assertEquals(0, reply.getJSONObject("message").getIntValue("returnCode"));
        JSONObject found = postJson(T + "findDocumentTemplateById", Map.of("id", id)).getJSONObject("data");
        assertEquals(title + "改", found.getString("title"));
        assertEquals("甲\\乙", found.getString("categoryIndex"));
        post(T + "delete", Map.of("id", id));
        assertEquals(0, templates(id));
    }

    JSONObject findAll(String key, String value) throws Exception {
        // query and paging are built by hand as JSON strings, with key and value put in unescaped.
        // pageSize 1 limits data to one row, while total counts every match.
        return postJson(T + "findAll", Map.of("query", "{\"where\":{\"" + key + "\":\"" + value + "\"}}", "paging", "{\"pageSize\":1}"));
    }

    @Test
    void findAllListsStatusOneTemplatesByWhereFilters() throws Exception {
        post(T + "save", Map.of("title", title + "二"));
        JSONObject page = findAll("title", title);
        // Both title and title二 count toward the total, so the title filter is not an exact match.
        assertEquals(2, page.getJSONObject("paging").getIntValue("total"));
        assertEquals(1, page.getJSONArray("data").size());
        post(T + "saveCategory", Map.of("id", tid, "categoryId", tid));
        assertEquals(tid, findAll("category_id", tid).getJSONArray("data").getJSONObject(0).getString("id"));
        // With status set to 0 directly in the table, the template drops out of findAll, which
        // lists status-1 templates.
        jdbc.update("update ar_document_template set status = 0 where id = ?", tid);
        assertEquals(0, findAll("category_id", tid).getJSONObject("paging").getIntValue("total"));
    }

    @Test
    void chapterSaveNumbersUnderParentDropsUnsentAndEmptyTemplate() throws Exception {
        List<Map<String, Object>> rows = chapters(tid);
        // A child's order id is its parent's order id followed by its position: top is 1, its
        // first child 11, its second 12.
        assertEquals(List.of("1", "11", "12"), rows.stream().map(r -> r.get("order_id")).toList());
        assertEquals(List.of(top, top + "a", top + "b"), rows.stream().map(r -> r.get("id")).toList());
        // The child top+a is stored with status 0, although it was sent with 1.
        assertEquals("0", rows.get(1).get("status"));

        // A saved list that omits top+b deletes it, so the list replaces the template's chapters.
        post(C + "save", List.of(chapter(top, "0-0-0-0", tid, "0"), chapter(top + "a", top, tid, "0")));
        assertEquals(2, chapters(tid).size());
        // A list holding only an unknown id leaves no chapters, and the template itself is deleted
        // too.
        post(C + "save", List.of(chapter("none", "0-0-0-0", tid, "0")));
        assertEquals(0, chapters(tid).size());
        assertEquals(0, templates(tid));
        // An empty list is still answered with success code 0.
        assertEquals(0, postJson(C + "save", List.of()).getJSONObject("message").getIntValue("returnCode"));
    }

    @Test
    void chapterCreateNumbersUnderItsParentAndIsRead() throws Exception {
        // top+c is placed under top+a, whose order id is 11.
        post(C + "create", chapter(top + "c", top + "a", tid, "0"));
        JSONObject one = postJson(C + "findChapterTemplateById", Map.of("id", top + "c")).getJSONObject("data");
        // Parent 11 followed by position 1 gives 111.
        assertEquals("111", one.getString("orderId"));
        JSONArray all = postJson(C + "findbydocumentTemplateId", Map.of("documentTemplateId", tid)).getJSONArray("data");
        assertEquals(4, all.size());
        // By string order 1, 11, 111, 12 the new chapter comes third.
        assertEquals(top + "c", all.getJSONObject(2).getString("id"));
    }

    @Test
    void chapterCreateKeepsASentOrderIdAndNumbersABlankId() throws Exception {
        // A sent order id of 15 is kept as sent instead of being derived.
        post(C + "create", Map.of("id", top + "c", "parentId", top, "documentTemplateId", tid, "name", "c", "orderId", "15"));
        // A blank id still creates a chapter, and its order id continues from the highest sibling,
        // so 15 is followed by 16.
        post(C + "create", Map.of("id", "", "parentId", top, "documentTemplateId", tid, "name", "d"));
        assertEquals(List.of("1", "11", "12", "15", "16"), chapters(tid).stream().map(r -> r.get("order_id")).toList());
        // The chapter made with a blank id is stored with an empty id, and it is removed here so
        // it does not stay behind.
        jdbc.update("delete from ar_document_chapter_template where id = ''");
    }

    @Test
    void createFromATemplateWithoutChaptersAnswersTheNewTemplate() throws Exception {
        post(T + "save", Map.of("id", tid + "e", "title", title));
        // A template without chapters answers an empty dataList.
        assertEquals(0, postJson(T + "create", Map.of("id", tid + "e")).getJSONArray("dataList").size());
    }

    @Test
    void createCopiesTemplateWithTopChapterAndCopyRelinksWholeTree() throws Exception {
        // create answers the new template under "template" and its chapters under "dataList".
        JSONObject created = postJson(T + "create", Map.of("id", tid));
        String createdId = created.getJSONObject("template").getString("id");
        List<Map<String, Object>> createdRows = chapters(createdId);
        // Only the root chapter is copied, onto the root marker, and its stored id matches the one
        // in the answer.
        assertEquals(1, createdRows.size());
        assertEquals("0-0-0-0", createdRows.get(0).get("parent_id"));
        assertEquals(createdRows.get(0).get("id"), created.getJSONArray("dataList").getJSONObject(0).getString("id"));

        // The copy is looked up by title, excluding the original and the template made by create,
        // since all three share the title.
        post(T + "copy", Map.of("id", tid));
        String copyId = jdbc.queryForObject("select id from ar_document_template where title = ? and id not in (?, ?)",
                String.class, title, tid, createdId);
        List<Map<String, Object>> rows = chapters(copyId);
        Object newTop = rows.get(0).get("id");
        // The copy's chapters get fresh ids, none starting with the original top id, and both
        // children point at the copy's new root.
        assertTrue(rows.stream().noneMatch(r -> r.get("id").toString().startsWith(top)));
        assertEquals(List.of("0-0-0-0", newTop, newTop), rows.stream().map(r -> r.get("parent_id")).toList());
        // The original still has its three chapters.
        assertEquals(3, chapters(tid).size());
    }
}
