/*
 * Drives the report and report-chapter endpoints from start to finish. Each test builds a template
 * with chapter templates, creates reports from it, then reads the results back through the chapter
 * listing endpoint or the stored record. template() saves the template over HTTP and then writes
 * its chapter templates straight through the mapper, so it must run before createDocument, which
 * copies them. Ids and titles carry sfx, so lookups by title or id pick out only this test's rows.
 */
package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.mappers.DocumentChapterTemplateMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DocumentJobsTest extends ReportJobTest {

    @Autowired DocumentChapterTemplateMapper chapterTemplateMapper;

    /** A template; its chapter templates as pairs (parent index, null for "0-0-0-0"; content). */
    String template(Object... chapters) throws Exception {
        // The template row is saved first so the chapter rows inserted below have a template id to
        // point at.
        post("/api/bi/analysisreports/documentTemplate/save", json("id", "T" + sfx, "title", "Template", "categoryId", "cat" + sfx));
        for (int i = 0; i < chapters.length; i += 2) {
            DocumentChapterTemplate c = new DocumentChapterTemplate();
            // Chapter i/2 gets id T<sfx><i/2> and order id i/2+1. For template(null, "a", 0, "b")
            // that is T<sfx>0 at order 1 on the root marker, and T<sfx>1 at order 2 under T<sfx>0.
            c.setId("T" + sfx + i / 2);
            // A parent index is turned into that chapter's id, so it has to name a pair of the
            // same call. null places the chapter on the root marker.
            c.setParentId(chapters[i] == null ? "0-0-0-0" : "T" + sfx + chapters[i]);
            c.setDocumentTemplateId("T" + sfx);
            c.setName("c" + i / 2);
            c.setContent((String) chapters[i + 1]);
            c.setOrderId(String.valueOf(i / 2 + 1));
            chapterTemplateMapper.insert(c);
        }
        return "T" + sfx;
    }

    String createDocument(String templateId) throws Exception {
        // The reply's data field holds the new report's id, which the tests pass on to chapters()
        // and stored().
        return postJson(DOC + "createDocument", json("id", templateId, "accountName", "admin")).getString("data");
    }

    /** The stored chapters of a report by order id. */
    JSONArray chapters(String documentId) throws Exception {
        return postJson(CHAPTER + "findByDocumentId", json("documentId", documentId)).getJSONArray("data");
    }

    @Test
    void createDocumentCopiesTheChaptersAndFillsEachNameWithItsOwnItem() throws Exception {
        // Registers an item named y<sfx>, so the {y<sfx>} placeholder in both chapters has a value
        // to be filled with. {none} has no item and must stay as written.
        post("/api/bi/dm/intelligentData/save", json("name", "y" + sfx, "dataType", "1", "timeDimension", "currentYear", "valueConditions", "0"));
        String id = createDocument(template(null, "<p>{y" + sfx + "}</p>", 0, "{y" + sfx + "} {none}"));

        // The new report takes the template's title and category, starts as Draft and belongs to
        // the account sent with the request. The expected string is those getters' values joined
        // by spaces.
        assertEquals("Template cat" + sfx + " Draft admin", stored(id, Document::getTitle, Document::getCategoryId, Document::getObjectStatus, Document::getAccountName));
        JSONArray c = chapters(id);
        // The expected value is the current year followed by 年, so the assertion holds in any
        // year.
        String y = Calendar.getInstance().get(Calendar.YEAR) + "年";
        // The child's parent is the new id of the copied root, not the template chapter id
        // T<sfx>0, so the copied tree is relinked to the copies.
        assertEquals(List.of("0-0-0-0", pluck(c, "id").get(0)), pluck(c, "parentId"));
        assertEquals(List.of("<p>" + y + "</p>", y + " {none}"), pluck(c, "content"));
    }

    @Test
    void saveSaveTitleSaveCategoryAndCreateStoreTheReport() throws Exception {
        post(DOC + "save", json("id", sfx, "title", "a", "objectStatus", "Draft"));
        // Code 0 is the success answer for each of these calls.
        assertEquals(0, code(postJson(DOC + "saveTitle", json("id", sfx, "title", "b"))));
        assertEquals(0, code(postJson(DOC + "saveCategory", json("id", sfx, "categoryId", "c", "categoryIndex", "R"))));
        assertEquals("b c R Draft", stored(sfx, Document::getTitle, Document::getCategoryId, Document::getCategoryIndex, Document::getObjectStatus));

        String templateId = template(null, "", 0, "", 1, "");
        // Creating from a three-chapter template answers the copied chapters, named c0 to c2 as
        // template() named them, and records the template id on the report.
        JSONObject created = postJson(DOC + "create", json("id", "C" + sfx, "documentTemplateId", templateId));
        assertEquals("0 [c0, c1, c2] " + templateId, code(created) + " " + pluck(created.getJSONArray("data"), "name") + " "
                + stored("C" + sfx, Document::getDocumentTemplateId));
        // A template with no chapter templates still answers code 0, with an empty data array.
        post("/api/bi/analysisreports/documentTemplate/save", json("id", "E" + sfx, "title", "Empty"));
        JSONObject empty = postJson(DOC + "create", json("id", "E" + sfx, "documentTemplateId", "E" + sfx));
        assertEquals("0 []", code(empty) + " " + empty.getJSONArray("data"));
    }

    @Test
    void findFindOneAndFindAllListWhatEachAccountMaySee() throws Exception {
        // Each row is {objectStatus, accountName, reviewer}. The ids are sfx followed by the index
        // 0 to 3, and all four share title sfx.
        String[][] docs = {{"Draft", "u" + sfx, null}, {"Approving", "x", "test_user"}, {"Draft", "x", "test_user"}, {"Published", "x", null}};
        for (int i = 0; i < docs.length; i++) {
            post(DOC + "save", json("id", sfx + i, "title", sfx, "status", 1, "objectStatus", docs[i][0], "accountName", docs[i][1], "reviewer", docs[i][2]));
        }
        // find filters on status and title, so all four come back whatever their state or owner.
        assertEquals(4, postJson(DOC + "find", json("status", 1, "title", sfx)).getJSONArray("data").size());
        assertEquals(sfx + 0, postJson(DOC + "findOne", json("documentId", sfx + 0)).getJSONObject("data").getString("id"));
        // An unknown id answers code 1 instead of an empty success.
        assertEquals(1, code(postJson(DOC + "findOne", json("documentId", "none" + sfx))));

        // The owner sees its own Draft 0 and the Published 3, but not the drafts of account x, and
        // isReview is false.
        assertEquals("false 2 [" + sfx + "0, " + sfx + "3]", findAll("u" + sfx, 10));
        // test_user is reviewer of 1 and 2 but sees only the Approving 1, not the Draft 2, plus
        // the Published 3; isReview is true.
        assertEquals("true 2 [" + sfx + "1, " + sfx + "3]", findAll("test_user", 10));
        // With one row per page the total still counts both, and the single id may be either, so
        // the pattern allows 1 or 3.
        assertTrue(findAll("test_user", 1).matches("true 2 \\[" + sfx + "[13]]"));
        // An account that owns and reviews none of them sees only the Published report, and
        // isReview is still true.
        assertEquals("true 1 [" + sfx + "3]", findAll("auditor", 10));
    }

    /** isReview, the total and the ids of one page of the reports titled sfx that the account may see. */
    String findAll(String account, int pageSize) throws Exception {
        // query and paging go as JSON strings inside the body, and the where filter keys the
        // account by the column-style name account_name.
        JSONObject reply = postJson(DOC + "findAll", json("query", json("where", json("title", sfx, "account_name", account)).toJSONString(),
                "paging", json("currentPage", 1, "pageSize", pageSize).toJSONString()));
        // Ids are sorted so the result does not depend on the order the endpoint lists them in.
        return reply.get("isReview") + " " + reply.getJSONObject("paging").get("total") + " " + sorted(pluck(reply.getJSONArray("data"), "id"));
    }

    @Test
    void deleteAndBatchDeleteRemoveReportsWithTheirChapters() throws Exception {
        String templateId = template(null, "a", 0, "b");
        String[] ids = {createDocument(templateId), createDocument(templateId), createDocument(templateId)};
        // delete takes documentId, while batchDelete below takes a single comma-separated id
        // string.
        assertEquals(0, code(postJson(DOC + "delete", json("documentId", ids[0]))));
        post(DOC + "batchDelete", json("id", ids[1] + "," + ids[2]));
        for (String id : ids) {
            // stored gives null for a report that no longer exists, and a chapter count of 0 shows
            // its chapters went with it.
            assertEquals("null 0", stored(id) + " " + chapters(id).size());
        }
    }

    @Test
    void getUserDataListsTheAccounts() throws Exception {
        // The expected list is exact, so any further account in the test data changes this
        // assertion.
        assertEquals("[admin, test_user]", pluck(postJson(DOC + "getUserData", json()).getJSONArray("data"), "name").toString());
    }

    @Test
    void submitDocSavesEachSentChapterOnceUnderTheReportAndDropsTheRest() throws Exception {
        String id = createDocument(template(null, "top", 0, "old"));
        String top = pluck(chapters(id), "id").get(0);
        // Wrapped in an ArrayList because List.of is immutable and the second half replaces one
        // element with set. The top chapter is sent under its stored id, n1 to n3 carry client
        // ids, and the template's second chapter "old" is left out.
        List<JSONObject> sent = new ArrayList<>(List.of(json("id", top, "parentId", "0-0-0-0", "name", "<p>New " + sfx + "</p>", "orderId", "1"),
                json("id", "n1", "parentId", top, "name", "n1"), json("id", "n2", "parentId", "n1", "name", "n2"), json("id", "n3", "parentId", "n1", "name", "n3")));
        submitDoc(id, "Draft", "admin", sent);
        JSONArray c = chapters(id);
        String n1 = pluck(c, "id").get(1);
        // n1's stored id has 32 characters instead of the sent "n1", so new chapters get a
        // generated id, and n2 and n3 are re-pointed at it on the next line.
        assertEquals("[<p>New " + sfx + "</p>, n1, n2, n3] 32", pluck(c, "name") + " " + n1.length());
        assertEquals(List.of("0-0-0-0", top, n1, n1), pluck(c, "parentId"));
        // The report title comes from the root chapter's name, with its markup and the space
        // removed.
        assertEquals("New" + sfx, stored(id, Document::getTitle));

        // a report id not stored yet: a new report holds the chapters
        sent.set(1, json("id", "n1", "parentId", "0-0-0-0", "name", "F" + sfx));
        // Only n1 to n3 are sent, with n1 now a root named F<sfx>, to a report id that is not
        // stored.
        submitDoc("new" + sfx, "Draft", "admin", sent.subList(1, 4));
        String created = postJson(DOC + "find", json("status", 1, "title", "F" + sfx)).getJSONArray("data").getJSONObject(0).getString("id");
        // The created report is found by the title taken from n1 and holds all three chapters;
        // nothing is stored under the sent id.
        assertEquals("3 0", chapters(created).size() + " " + chapters("new" + sfx).size());
    }

    @Test
    void submitDocKeepsTheOrderIdSentWithANewChapter() throws Exception {
        String id = createDocument(template(null, "top"));
        String top = pluck(chapters(id), "id").get(0);
        // The top chapter is sent without an order id and keeps its stored 1; the new n1 is sent
        // with 15.
        submitDoc(id, "Draft", "admin", List.of(json("id", top, "parentId", "0-0-0-0", "name", "t"),
                json("id", "n1", "parentId", top, "name", "n1", "orderId", "15")));
        assertEquals("[1, 15]", pluck(chapters(id), "orderId").toString());
    }

    @Test
    void findByDocumentIdListsChaptersInOrderAndDeleteRemovesOne() throws Exception {
        // Chapters a and c are both roots and b sits under a; order ids follow the pair order as
        // 1, 2, 3.
        String id = createDocument(template(null, "a", 0, "b", null, "c"));
        JSONArray listed = chapters(id);
        assertEquals("[1, 2, 3]", pluck(listed, "orderId").toString());
        // Deleting chapter c by its own id leaves the other two in place.
        post(CHAPTER + "delete", json("id", listed.getJSONObject(2).getString("id")));
        assertEquals(2, chapters(id).size());
    }
}
