package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.mappers.DocumentChapterMapper;
import com.norlevio.bi.analysisreports.mappers.DocumentChapterTemplateMapper;
import com.norlevio.bi.analysisreports.mappers.DocumentTemplateMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterExample;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.models.IntelligentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DocumentJobsTest extends ReportJobTest {

    @Autowired DocumentChapterMapper chapterMapper;
    @Autowired DocumentTemplateMapper templateMapper;
    @Autowired DocumentChapterTemplateMapper chapterTemplateMapper;
    @Autowired IntelligentDataMapper intelligentDataMapper;

    /** A template with chapter templates given as (parent index, null for "0-0-0-0", "" for none; content). */
    String template(Object... chapters) {
        DocumentTemplate t = new DocumentTemplate();
        t.setId("T" + sfx);
        t.setTitle("Template " + sfx);
        t.setCategoryId("cat" + sfx);
        templateMapper.insert(t);
        for (int i = 0; i < chapters.length; i += 2) {
            DocumentChapterTemplate c = new DocumentChapterTemplate();
            c.setId(t.getId() + i / 2);
            c.setParentId(chapters[i] == null ? "0-0-0-0" : "".equals(chapters[i]) ? null : t.getId() + chapters[i]);
            c.setDocumentTemplateId(t.getId());
            c.setName("c" + i / 2);
            c.setContent((String) chapters[i + 1]);
            c.setOrderId(String.valueOf(i / 2 + 1));
            chapterTemplateMapper.insert(c);
        }
        return t.getId();
    }

    String createDocument(String templateId) throws Exception {
        return postJson(DOC + "createDocument", json("id", templateId, "accountName", "admin")).getString("data");
    }

    List<DocumentChapter> chapters(String documentId) {
        DocumentChapterExample example = new DocumentChapterExample();
        example.setOrderByClause("order_id");
        example.or().andDocumentIdEqualTo(documentId);
        return chapterMapper.selectByExample(example);
    }

    @Test
    void createDocumentCopiesTheChaptersAndFillsEachNameWithItsOwnItem() throws Exception {
        IntelligentData year = new IntelligentData();
        year.setId("I" + sfx);
        year.setName("y" + sfx);
        year.setDataType("1");
        year.setOptions("{\"timeDimension\":\"currentYear\",\"valueConditions\":0}");
        intelligentDataMapper.insert(year);
        String id = createDocument(template(null, "<p>{y" + sfx + "}</p>", 0, "{y" + sfx + "} {none}"));

        Document doc = documentMapper.selectByPrimaryKey(id);
        assertEquals("Template " + sfx + " cat" + sfx + " Draft admin",
                doc.getTitle() + " " + doc.getCategoryId() + " " + doc.getObjectStatus() + " " + doc.getAccountName());
        List<DocumentChapter> chapters = chapters(id);
        String thisYear = Calendar.getInstance().get(Calendar.YEAR) + "年";
        assertEquals("0-0-0-0 " + chapters.get(0).getId(), chapters.get(0).getParentId() + " " + chapters.get(1).getParentId());
        assertEquals("<p>" + thisYear + "</p>", chapters.get(0).getContent());
        assertEquals(thisYear + " {none}", chapters.get(1).getContent());
    }

    @Test
    void saveSaveTitleSaveCategoryAndCreateStoreTheReport() throws Exception {
        post(DOC + "save", json("id", "D" + sfx, "title", "a", "objectStatus", "Draft"));
        post(DOC + "saveTitle", json("id", "D" + sfx, "title", "b"));
        post(DOC + "saveCategory", json("id", "D" + sfx, "categoryId", "c", "categoryIndex", "R"));
        Document doc = documentMapper.selectByPrimaryKey("D" + sfx);
        assertEquals("b c R Draft", doc.getTitle() + " " + doc.getCategoryId() + " " + doc.getCategoryIndex() + " " + doc.getObjectStatus());

        String templateId = template("", "x", 0, "x", 1, "x", 2, "x", 3, "x", 4, "x", 5, "x");
        JSONArray chain = postJson(DOC + "create", json("id", "C" + sfx, "documentTemplateId", templateId)).getJSONArray("data");
        assertEquals(List.of("c0", "c1", "c2", "c3", "c4", "c5", "c6"), pluck(chain, "name"));
        assertEquals(templateId, documentMapper.selectByPrimaryKey("C" + sfx).getDocumentTemplateId());
    }

    @Test
    void findFindOneAndFindAllListWhatEachAccountMaySee() throws Exception {
        String[][] docs = {{"Draft", "u" + sfx, null}, {"Approving", "x", "test_user"}, {"Draft", "x", "test_user"}, {"Published", "x", null}};
        for (int i = 0; i < docs.length; i++) {
            post(DOC + "save", json("id", sfx + i, "title", "t" + sfx, "status", 1, "objectStatus", docs[i][0],
                    "accountName", docs[i][1], "reviewer", docs[i][2]));
        }
        assertEquals(4, postJson(DOC + "find", json("status", 1, "title", "t" + sfx)).getJSONArray("data").size());
        assertEquals(sfx + 0, postJson(DOC + "findOne", json("documentId", sfx + 0)).getJSONObject("data").getString("id"));
        assertEquals(1, code(postJson(DOC + "findOne", json("documentId", "none" + sfx))));

        assertEquals(List.of(sfx + 0, sfx + 3), findAll("u" + sfx, 10, false));
        assertEquals(List.of(sfx + 1, sfx + 3), findAll("test_user", 10, true));
        assertEquals(1, findAll("test_user", 1, true).size());
    }

    List<String> findAll(String account, int pageSize, boolean reviewer) throws Exception {
        JSONObject reply = postJson(DOC + "findAll", json("query", json("where", json("title", sfx, "account_name", account)).toJSONString(),
                "paging", json("currentPage", 1, "pageSize", pageSize).toJSONString()));
        assertEquals(reviewer + " 2", reply.getBoolean("isReview") + " " + reply.getJSONObject("paging").getIntValue("total"));
        return pluck(reply.getJSONArray("data"), "id").stream().sorted().collect(Collectors.toList());
    }

    @Test
    void deleteAndBatchDeleteRemoveReportsWithTheirChapters() throws Exception {
        String templateId = template(null, "a", 0, "b");
        String[] ids = {createDocument(templateId), createDocument(templateId), createDocument(templateId)};
        assertEquals(0, code(postJson(DOC + "delete", json("documentId", ids[0]))));
        post(DOC + "batchDelete", json("id", ids[1] + "," + ids[2]));
        for (String id : ids) {
            assertNull(documentMapper.selectByPrimaryKey(id));
            assertTrue(chapters(id).isEmpty());
        }
    }

    @Test
    void getUserDataListsTheAccounts() throws Exception {
        assertEquals(List.of("admin", "test_user"), pluck(postJson(DOC + "getUserData", json()).getJSONArray("data"), "name"));
    }

    @Test
    void submitDocSavesEachSentChapterOnceUnderTheReportAndDropsTheRest() throws Exception {
        String id = createDocument(template(null, "top", 0, "old"));
        DocumentChapter top = chapters(id).get(0);
        List<JSONObject> sent = new ArrayList<>(List.of(json("id", top.getId(), "parentId", "0-0-0-0", "name", "<p>New " + sfx + "</p>", "orderId", "1"),
                json("id", "n1", "parentId", top.getId(), "name", "n1"), json("id", "n2", "parentId", "n1", "name", "n2"),
                json("id", "n3", "parentId", "n1", "name", "n3")));
        submitDoc(id, "Draft", "admin", sent);
        Map<String, DocumentChapter> byName = chapters(id).stream().collect(Collectors.toMap(DocumentChapter::getName, c -> c));
        String n1 = byName.get("n1").getId();
        assertEquals(4 + " " + 32, byName.size() + " " + n1.length());
        assertEquals(top.getId() + n1 + n1, byName.get("n1").getParentId() + byName.get("n2").getParentId() + byName.get("n3").getParentId());
        assertEquals("New" + sfx, documentMapper.selectByPrimaryKey(id).getTitle());

        // a report id not stored yet: a new report holds the chapters
        sent.set(1, json("id", "n1", "parentId", "0-0-0-0", "name", "F" + sfx));
        submitDoc("new" + sfx, "Draft", "admin", sent.subList(1, 4));
        DocumentExample example = new DocumentExample();
        example.or().andTitleLike("F" + sfx);
        assertEquals(3, chapters(documentMapper.selectByExample(example).get(0).getId()).size());
        assertNull(documentMapper.selectByPrimaryKey("new" + sfx));
    }

    @Test
    void findByDocumentIdListsChaptersInOrderAndDeleteRemovesOne() throws Exception {
        String id = createDocument(template(null, "a", 0, "b", null, "c"));
        JSONArray listed = postJson(CHAPTER + "findByDocumentId", json("documentId", id)).getJSONArray("data");
        assertEquals(List.of("1", "2", "3"), pluck(listed, "orderId"));
        post(CHAPTER + "delete", json("id", listed.getJSONObject(2).getString("id")));
        assertEquals(2, chapters(id).size());
    }
}
