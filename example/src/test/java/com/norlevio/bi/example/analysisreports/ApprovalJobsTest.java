/*
 * Runs report approval through the started application and the Activiti engine. A report is saved
 * as a draft, submitted by admin and then handed to test_user, and each step is checked both in
 * the stored report and in the running task. The helpers build these states one on another, so a
 * test can start from a submitted or assigned report without repeating the posts.
 */
package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.models.Document;

import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.task.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApprovalJobsTest extends ReportJobTest {

    @Autowired ProcessEngine processEngine;

    /** The running task of the report's process as "task assignee", or "null". */
    String task(String documentId) {
        // singleResult throws if more than one task carries this documentId, so each test uses its
        // own report id.
        Task task = processEngine.getTaskService().createTaskQuery().processVariableValueEquals("documentId", documentId).singleResult();
        // Returns the string "null" rather than null so the result can be joined into one expected
        // text.
        return task == null ? "null" : task.getTaskDefinitionKey() + " " + task.getAssignee();
    }

    /** A report that admin has submitted for approval. */
    String submitted(String id) throws Exception {
        post(DOC + "save", json("id", id, "objectStatus", "Draft", "accountName", "admin"));
        submitDoc(id, "Approving", "admin", List.of(json("id", "c1", "parentId", "0-0-0-0", "name", "A")));
        return id;
    }

    /** A submitted report that admin has handed to test_user for review. */
    String assigned(String id) throws Exception {
        // submitted runs first inside the argument list, so the report is already submitted when
        // approve is posted.
        post(DOC + "approve", json("documentId", submitted(id), "accountName", "test_user", "id", "1", "opinion", "please"));
        return id;
    }

    JSONObject approveDocument(String id, String account, String status, String opinion) throws Exception {
        return postJson(DOC + "approveDocument", json("documentId", id, "accountName", account, "objectStatus", status, "opinion", opinion));
    }

    @Test
    void deployDeploysTheProcessWithItsDiagram() throws Exception {
        assertEquals(0, code(postJson("/api/bi/analysisreports/activitiProcess/deploy", json())));
        assertEquals("process/Test.png", processEngine.getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionKey("testTask").latestVersion().singleResult().getDiagramResourceName());
    }

    @Test
    void submitDocApprovingSavesTheReportAndStartsItsProcess() throws Exception {
        // The expected text joins status, proofreader and task: Approving and admin from the
        // report, then assign admin from the running task.
        assertEquals("Approving admin assign admin", stored(submitted(sfx), Document::getObjectStatus, Document::getProofreader) + " " + task(sfx));
    }

    @Test
    void approveGivesTheReviewTaskToTheChosenReviewer() throws Exception {
        assertEquals("Approving test_user review test_user", stored(assigned(sfx), Document::getObjectStatus, Document::getReviewer) + " " + task(sfx));
    }

    @Test
    void approveDocumentStoresTheStatusOnlyForTheReviewerAndFindOneShowsTheHistory() throws Exception {
        String published = assigned("P" + sfx);
        String rejected = assigned("R" + sfx);
        // After assignment admin holds no review task, so the call is refused with -1, while the
        // reviewer's two calls succeed.
        assertEquals(-1, code(approveDocument(published, "admin", "Published", "no task")));
        assertEquals(0, code(approveDocument(published, "test_user", "Published", "good")));
        assertEquals(0, code(approveDocument(rejected, "test_user", "Draft", "redo")));
        // The published report keeps Published and has no task left, so it reads null; the
        // rejected one goes back to Draft.
        assertEquals("Published Draft null", stored(published, Document::getObjectStatus) + " " + stored(rejected, Document::getObjectStatus) + " " + task(published));

        JSONArray history = postJson(DOC + "findOne", json("documentId", published)).getJSONArray("docList");
        // Values are sorted so the order of history rows does not matter; three rows are expected,
        // with opinions good, null and please.
        assertEquals("[Approving, Approving, 审核] [good, null, please]", sorted(pluck(history, "event")) + " " + sorted(pluck(history, "opinion")));
    }

    @Test
    void deleteAlsoRemovesTheProcessHistory() throws Exception {
        post(DOC + "delete", json("documentId", assigned(sfx)));
        // null 0 means the report row is gone and no historic process instance with this
        // documentId remains.
        assertEquals("null 0", stored(sfx) + " "
                + processEngine.getHistoryService().createHistoricProcessInstanceQuery().variableValueEquals("documentId", sfx).count());
    }
}
