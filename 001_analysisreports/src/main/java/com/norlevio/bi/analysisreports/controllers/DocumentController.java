/*
 * Serves the analysis-report REST endpoints under /api/bi/analysisreports/document; each handler
 * parses the JSON body with fastjson, calls the report, chapter, template, data and workflow
 * services, and returns a JSON string. Several responses are built by concatenating serialized
 * data with a MessageObject status fragment. Review runs through ActivitiService in two steps:
 * approve completes the submitter's task and hands the next task to a reviewer, then
 * approveDocument completes the reviewer's task and writes the final status once no task remains.
 * createDocument copies a template's chapter tree into new chapters, filling {name} placeholders
 * with computed data values. getEchartsGraphic turns the remaining chart placeholders into ECharts
 * options for the preview. The handlers share only the injected services, the configured reviewer
 * login names and the default process engine.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.norlevio.bi.analysisreports.AnalysisReportsContext;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplateExample;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.services.ActivitiService;
import com.norlevio.bi.analysisreports.services.DocumentChapterService;
import com.norlevio.bi.analysisreports.services.DocumentChapterTemplateService;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.norlevio.bi.analysisreports.services.DocumentTemplateService;
import com.norlevio.bi.analysisreports.services.QingtuiService;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;
import com.norlevio.bi.dm.services.IntelligentDataService;
import com.github.abel533.echarts.Legend;
import com.github.abel533.echarts.Option;
import com.github.abel533.echarts.Title;
import com.github.abel533.echarts.axis.Axis;
import com.github.abel533.echarts.axis.AxisLabel;
import com.github.abel533.echarts.axis.CategoryAxis;
import com.github.abel533.echarts.axis.ValueAxis;
import com.github.abel533.echarts.code.AxisType;
import com.github.abel533.echarts.series.Bar;
import com.github.abel533.echarts.series.Line;
import com.github.abel533.echarts.series.Pie;
import com.github.abel533.echarts.series.Series;
import com.github.abel533.echarts.style.ItemStyle;
import com.github.abel533.echarts.style.TextStyle;
import com.github.abel533.echarts.style.itemstyle.Normal;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.data.DataQuery;
import com.x3platform.digitalnumber.DigitalNumberContext;
import com.x3platform.globalization.I18n;
import com.x3platform.membership.Account;
import com.x3platform.membership.MembershipManagement;
import com.x3platform.messages.MessageObject;
import com.x3platform.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.activiti.engine.TaskService;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Created lazily. documentService is fetched from the AnalysisReportsContext singleton when the
 * controller is constructed, not injected. reviewers comes from a comma-separated property that
 * defaults to one login name. findAll uses it to decide whether the caller sees reports as a
 * reviewer or as an author.
 */
@Lazy(true)
@RestController
@RequestMapping("/api/bi/analysisreports/document")
public class DocumentController {

    /**
     * 服务引用 - 报告
     */
    protected DocumentService documentService = AnalysisReportsContext.getInstance().getDocumentService();

    /**
     * 服务引用 - 报告章节
     */
    @Autowired
    DocumentChapterService documentChapterService;

    /**
     * 服务引用 - 报告章节内容模板
     */
    @Autowired
    DocumentChapterTemplateService documentChapterTemplateService;

    /**
     * 报告模板service
     */
    @Autowired
    DocumentTemplateService documentTemplateService;

    /**
     * 审核接口
     */
    @Autowired
    private ActivitiService activitiService;

    /**
     * 轻推接口
     */
    @Autowired
    private QingtuiService qingtuiService;

    /**
     * 智能数据接口
     */
    @Autowired
    private IntelligentDataService intelligentDataService;

    /**
     * 审核人帐号 (登录名)
     */
    @Value("${norlevio.ai.analysisreports.reviewers:test_user}")
    private String[] reviewers;

    /**
     * 流程引擎
     */
    ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();

    /**
     * 保存报告
     *
     * @param data
     * @return
     */
    @RequestMapping("/save")
    public final String save(@RequestBody String data) {
        // The whole body maps onto a Document. The flag true is passed here and on the two create
        // paths, and false on every path that updates an existing report.
        Document entity = JSON.parseObject(data, Document.class);
        // 保存元数据
        documentService.save(entity, true);
        // Replies with status "0" whatever save returned.
        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }


    /**
     * 审核报告
     */
    @RequestMapping("approveDocument")
    public final String approveDocument(@RequestBody String data) {
        // Called by the reviewer. objectStatus carries the decision and opinion is the reviewer's
        // comment.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        String accountName = req.getString("accountName");
        String objectStatus = req.getString("objectStatus");
        String opinion = req.getString("opinion");
        String taskId = "";
        // The document is loaded up front, but its changes are stored only when the workflow ends
        // below.
        Document document = documentService.findOne(documentId);
        int affectedRows = 0;
        Date date = new Date();
        Map<String, Object> completeVariables = new HashMap<String, Object>();
        Map<String, Object> taskVariables = new HashMap<String, Object>();
        // accountName must resolve to an account, because its display name is read straight away
        // and recorded as userName on the task.
        Account account = MembershipManagement.getInstance().getAccountService().findOneByLoginName(accountName);
        String nickName = account.getDisplayName();
        // taskVariables are written onto the task itself as a history record (opinion, event, end
        // time, user, document). completeVariables carries only the decision that drives the
        // process when the task completes.
        taskVariables.put("opinion", opinion);
        taskVariables.put("event", "审核");
        taskVariables.put("endtime", date);
        taskVariables.put("userName", nickName);
        taskVariables.put("documentId", documentId);
        // Only the exact value "Published" counts as approval: message becomes "true" and the
        // reviewer is recorded. Any other value, including null, sends message "false".
        if ("Published".equals(objectStatus)) {
            completeVariables.put("message", "true");
            taskVariables.put("message", "true");
            document.setReviewer(accountName);
        } else {
            completeVariables.put("message", "false");
            taskVariables.put("message", "false");
        }
        // Looks up the pending task that this reviewer holds for this document. approve assigns it
        // to the same login name.
        taskId = activitiService.queryTaskByAssignee(accountName, documentId);
        if (taskId != null) {
            // Variables are set before handleTask, so they attach to the task while it is still
            // open.
            activitiService.setVariableValues(taskId, taskVariables);
            activitiService.handleTask(taskId, completeVariables);
            // If the same account has no further task on this document after completion, the
            // process is treated as finished. Only then are the status, an isPush of "false" and
            // the reviewer persisted. The reply is "0" only when exactly one row was written.
            String nextTaskId = activitiService.queryTask(accountName, documentId);
            if (nextTaskId == null) {
                document.setObjectStatus(objectStatus);
                document.setIsPush("false");
                affectedRows = documentService.save(document, false);
                return MessageObject.stringify(affectedRows == 1 ? "0" : "-1", "操作成功");
            } else {
                // A further task remains, so the in-memory status and reviewer changes are not
                // saved on this call.
                return MessageObject.stringify("0", "操作成功");
            }

        } else {
            // With no task for this reviewer, nothing is saved and the code is "-1", although the
            // message text matches the success text.
            System.out.print("当前登录人不存在处理任务！");
            return MessageObject.stringify("-1", "操作成功");
        }
    }

    /**
     * 报告提交审批
     *
     * @param data
     * @return
     */
    @RequestMapping("approve")
    public final String approve(@RequestBody String data) {
        // accountName is the reviewer who will receive the next task. id is the account id of the
        // person whose current task is completed.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        String accountName = req.getString("accountName");
        String objectStatus = req.getString("objectStatus");
        String opinion = req.getString("opinion");
        String id = req.getString("id");
        Document document = documentService.findOne(documentId);
        String assignName = null;
        // The account is resolved by id and its name is used as the task assignee. With an empty
        // id, assignName stays null and the else branch answers with a bare text string instead of
        // a MessageObject.
        if (!StringUtils.isEmpty(id)) {
            Account account = MembershipManagement.getInstance().getAccountService().findOne(id);
            assignName = account.getName();
        }
        if (!StringUtils.isEmpty(assignName)) {
            // Status "Approving" and the reviewer are set in memory. They reach storage only if a
            // task is found.
            document.setObjectStatus("Approving");
            document.setReviewer(accountName);
            // The submitter's open task for this document. When there is none, nothing is saved
            // and the reply is still "0".
            String taskId = activitiService.queryTaskByAssignee(assignName, documentId);
            Map<String, Object> map = new HashMap<String, Object>();
            Date date = new Date();
            map.put("endtime", date);
            map.put("documentId", documentId);
            map.put("userName", assignName);
            map.put("event", "Approving");
            map.put("opinion", opinion);
            // The variables record the submission (event "Approving", opinion, time, user) before
            // the task is completed with no completion variables.
            if (!StringUtil.isNullOrEmpty(taskId)) {
                activitiService.setVariableValues(taskId, map);
                // The TaskService is taken from the default engine, because the reassignment below
                // goes directly through the engine API.
                TaskService taskService = processEngine.getTaskService();
                activitiService.handleTask(taskId, null);
                // The task that follows is looked up under the submitter's name, then claimed for
                // and assigned to the reviewer. This is what lets approveDocument later find it
                // through queryTaskByAssignee(accountName, documentId).
                String nextTaskId = activitiService.queryTask(assignName, documentId);
                if (!StringUtil.isNullOrEmpty(nextTaskId)) {
                    activitiService.pickingTask(nextTaskId, accountName);
                    taskService.setAssignee(nextTaskId, accountName);
                }
                // The document is saved after the task has moved on, with the update flag false.
                documentService.save(document, false);
            }
        } else {
            return "assignName 为空";
        }
        return MessageObject.stringify("0", "操作成功");
    }

    /**
     * 删除报告
     */
    @RequestMapping("/delete")
    public final String delete(@RequestBody String data) {
        // Deletes one report by documentId.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        int count = -1;
        String returnCode = "0";
        // The historic workflow variables for the document are removed even when no report row was
        // deleted.
        count = documentService.delete(documentId);
        activitiService.deleteHistoricVariable(documentId);
        // The code turns "-1" only when zero rows were deleted. The message text is the success
        // text either way.
        if (count == 0) {
            returnCode = "-1";
        }
        System.out.print(count);
        return MessageObject.stringify(returnCode, I18n.getStrings().text("msg_delete_success"));
    }

    /**
     * 批量删除报告
     *
     * @return
     */
    @RequestMapping("/batchDelete")
    public final String batchDelete(@RequestBody String data) {
        // The "id" field holds several ids in one string.
        JSONObject req = JSON.parseObject(data);
        String ids = req.getString("id");
        int count = 0;
        // The pattern splits on a plain comma, or on a space followed by a full-width comma. For
        // example, "a,b" gives "a" and "b", and "a ，b" also gives "a" and "b". A space after a
        // plain comma is kept, so "a, b" gives "a" and " b".
        String[] arr = ids.split(" ，|,");
        for (int i = 0; i < arr.length; i++) {
            String id = arr[i];
            // Only deletes that report exactly one row are counted. The count is printed and does
            // not affect the reply, which is always "0".
            if (documentService.delete(id) == 1) {
                count++;
            }
        }
        System.out.print(count);
        return MessageObject.stringify("0", I18n.getStrings().text("msg_delete_success"));
    }

    /**
     * 查询所有的报告
     *
     * @param
     * @return
     */
    @RequestMapping("/find")
    public final String find(@RequestBody String data) {
        // status must be present, because getInteger's Integer is unboxed into an int.
        JSONObject req = JSON.parseObject(data);
        int status = req.getInteger("status");
        String title = req.getString("title");
        DocumentExample example = new DocumentExample();
        // One OR group: status equal AND title LIKE. The title goes in unchanged, so the caller
        // must supply any % wildcards.
        example.or().andStatusEqualTo(status).andTitleLike(title);
        List<Document> list = documentService.find(example);
        // The three-argument stringify with true is wrapped in braces by every caller here. It
        // contributes the status fields to the enclosing object that also carries "data".
        return "{\"data\":" + JSON.toJSONString(list) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 保存select值
     *
     * @param data
     * @return
     */
    @RequestMapping("saveCategory")
    public final String saveCategory(@RequestBody String data) {
        // Updates only the category of one report.
        JSONObject req = JSON.parseObject(data);
        // A fresh Document gets just id, categoryIndex and categoryId, and is passed to save with
        // the update flag false. The other fields stay at their defaults on this object.
        Document entity = new Document();
        String id = req.getString("id");
        String categoryIndex = req.getString("categoryIndex");
        String categoryId = req.getString("categoryId");
        entity.setId(id);
        entity.setCategoryIndex(categoryIndex);
        entity.setCategoryId(categoryId);
        documentService.save(entity, false);
        return "{" +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 根据documentId查找唯一的报告
     *
     * @param data
     * @return
     */
    @RequestMapping("/findOne")
    public final String findOne(@RequestBody String data) {
        // edit = "true" asks for the bare report, for editing, even when it is not a draft.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        String edit = req.getString("edit");
        Document entity = documentService.findOne(documentId);
        // Spring's isEmpty(Object) is true for null, so an unknown id answers with code "1".
        if (org.springframework.util.StringUtils.isEmpty(entity)) {
            return "{" +
                    MessageObject.stringify("1", I18n.getStrings().text("报告id不正确"), true) + "}";

        } else {
            //判断报告是否有相应的活动在提交报告中
            boolean isSubmit = activitiService.queryTaskByDocumentId(documentId);
            // Without an active task, drafts and edit requests get the report alone. In every
            // other case the workflow history is added as docList.
            if (isSubmit == false) {
                if ("Draft".equals(entity.getObjectStatus()) || "true".equals(edit)) {
                    return "{\"data\":" + JSON.toJSONString(entity) + "," +
                            MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
                }
                // History is fetched by the stored entity's id, not by the id in the request. For
                // example, a Published report opened without edit gets data plus docList.
                List list = activitiService.queryHistoricInstance(entity.getId());
                return "{\"data\":" + JSON.toJSONString(entity) + "," + "\"docList\":" + JSON.toJSONString(list) + "," +
                        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";

            } else {
                // While the report is under review, docList is always included, whatever edit
                // says.
                List list = activitiService.queryHistoricInstance(entity.getId());
                return "{\"data\":" + JSON.toJSONString(entity) + "," + "\"docList\":" + JSON.toJSONString(list) + "," +
                        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";

            }

        }

    }

    /**
     * 分页查找所有报告
     *
     * @param data
     * @return
     * @throws ParseException
     */
    @RequestMapping("/findAll")
    public final String findAll(@RequestBody String data) throws ParseException {
        // The body holds a serialized query with a where map, a paging object and an assignName
        // field.
        JSONObject req = JSON.parseObject(data);
        org.slf4j.Logger logger = LoggerFactory.getLogger(DocumentController.class);
        logger.info("是否是最新数据111111111111111111111111");
        // The query and paging strings are parsed into the platform's DataQuery and DataPaging
        // types.
        DataQuery query = DataQuery.create(req.getString("query"));
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        String assignName = req.getString("assignName");
        // String.valueOf on a missing or null map value yields the text "null". That is why each
        // filter below compares against "null" as well as checking for empty.
        String categoryId = String.valueOf(query.getWhere().get("category_id"));
        String objectStatus = String.valueOf(query.getWhere().get("object_status"));
        String title = String.valueOf(query.getWhere().get("title"));
        String startDate = String.valueOf(query.getWhere().get("start_date"));
        String endDate = String.valueOf(query.getWhere().get("end_date"));
        Date date1 = null;
        Date date2 = null;
        // Whole days are turned into an inclusive range: a start day D becomes D 00:00:00 and an
        // end day E becomes E 23:59:59. If parsing fails, the stack trace is printed and that
        // bound stays null.
        String reg = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sDateFormat = new SimpleDateFormat(reg);
        if (!"null".equals(startDate)) {
            startDate = startDate + " 00:00:00";
            try {
                date1 = sDateFormat.parse(startDate);
            } catch (ParseException px) {
                px.printStackTrace();
            }

        }
        if (!"null".equals(endDate)) {
            endDate = endDate + " 23:59:59";
            try {
                date2 = sDateFormat.parse(endDate);
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }
        // The caller's login name decides between the reviewer and author views further down.
        String accountName = String.valueOf(query.getWhere().get("account_name"));
        // Two condition groups. criteria carries the caller's filters plus the per-account
        // restriction added later. criteria1 lists Published reports under the same filters, and
        // is OR-ed into the example only for the Published or absent status cases below.
        DocumentExample documentExample = new DocumentExample();
        DocumentExample.Criteria criteria = documentExample.createCriteria();
        DocumentExample.Criteria criteria1 = documentExample.createCriteria();

        // Each filter applies only when its value is present and is not the text "null".
        if (!StringUtil.isNullOrEmpty(categoryId) && !"null".equals(categoryId)) {
            criteria.andCategoryIdEqualTo(categoryId);
        }

        if (!StringUtil.isNullOrEmpty(title) && !"null".equals(title)) {
            // The title is wrapped in % for a substring match.
            criteria.andTitleLike("%" + title + "%");
        }
        if (!StringUtil.isNullOrEmpty(objectStatus) && !"null".equals(objectStatus)) {
            // The status is matched with LIKE but without wildcards, so in practice the match is
            // on the exact value.
            criteria.andObjectStatusLike(objectStatus);
        }

        // The modified-date range is applied only when both ends were given.
        if (!StringUtil.isNullOrEmpty(startDate) && !"null".equals(startDate)) {
            if (!StringUtil.isNullOrEmpty(endDate) && !"null".equals(endDate)) {
                criteria.andModifiedDateBetween(date1, date2);
            }
        }

        // With no status filter, and with status Published, the second group matches Published
        // reports. For example, an author "u1" with no status filter gets u1's own reports OR any
        // Published report that passes the filters.
        if ("null".equals(objectStatus)) {
            criteria1.andObjectStatusLike("Published");
        }

        if ("Published".equals(objectStatus)) {
            criteria1.andObjectStatusLike(objectStatus);
        }

        // The category filter of the second group is skipped only for the text "null".
        if (!"null".equals(categoryId)) {
            criteria1.andCategoryIdEqualTo(categoryId);
        }

        if (!"null".equals(title)) {
            criteria1.andTitleLike("%" + title + "%");
        }

        if (!StringUtil.isNullOrEmpty(startDate) && !"null".equals(startDate)) {
            if (!StringUtil.isNullOrEmpty(endDate) && !"null".equals(endDate)) {
                criteria1.andModifiedDateBetween(date1, date2);
            }
        }
        // For any other status, such as Draft, only the first group is searched.
        if ("Published".equals(objectStatus) || "null".equals(objectStatus)) {
            documentExample.or(criteria1);
        }

        // Newest modified first.
        documentExample.setOrderByClause(" modified_date desc");

        Map<String, String> map = new HashMap<String, String>();
        map.put("code", "shenhe");
        List<Account> list1 = MembershipManagement.getInstance().getAccountService().findAll();
        boolean isReview = false;
        // A login listed in the reviewers property sees reports whose reviewer contains the name,
        // with drafts excluded. Anyone else sees reports whose account name contains it. Both
        // restrictions go into the first group only.
        if (Arrays.asList(reviewers).contains(accountName)) {
            isReview = true;
        }
        if (isReview) {
            criteria.andReviewerLike("%" + accountName + "%");
            criteria.andObjectStatusNotEqualTo("Draft");
        } else {
            criteria.andAccountNameLike("%" + accountName + "%");
        }
        // PageHelper pages the next MyBatis query run on this thread, so startPage must stay
        // directly before find. The total is then read back from the returned list.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<Document> list = documentService.find(documentExample);
        paging.setTotal(DataPagingUtil.getTotal(list));
        // isReview is returned so the client can tell which view it received.
        return "{\"data\":" + JSON.toJSONString(list) + "," + "\"paging\":" + JSON.toJSONString(paging) + "," +
                "\"isReview\":" + JSON.toJSONString(isReview) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 根据文档模板生成文档
     *
     * @param data
     * @return
     */
    @RequestMapping("/createDocument")
    public final String createDocument(@RequestBody String data) {
        // "id" is the report template to copy. accountName becomes the report's owner.
        JSONObject req = JSON.parseObject(data);
        String documentTemplateId = req.getString("id");
        String accountName = req.getString("accountName");
        Document document = new Document();
        // The new report gets a fresh GUID key, generated before saving so the chapters can point
        // at it.
        String documentId = DigitalNumberContext.generate("Key_Guid");
        // The template must exist: its title and category are copied onto the new report, which
        // starts as "Draft".
        DocumentTemplate documentTemplate = documentTemplateService.findOne(documentTemplateId);
        document.setTitle(documentTemplate.getTitle());
        document.setCategoryId(documentTemplate.getCategoryId());
        document.setCategoryIndex(documentTemplate.getCategoryIndex());
        document.setObjectStatus("Draft");
        document.setDocumentTemplateId(documentTemplate.getId());
        document.setId(documentId);
        document.setAccountName(accountName);
        // The report row is stored first, then the chapter templates are copied under it.
        documentService.save(document, true);
        List<DocumentChapterTemplate> list = documentChapterTemplateService.findByDocumentTemplateId(documentTemplateId);
        // "0-0-0-0" is the parent id that top-level chapter templates carry (create queries for it
        // too). It is passed as both the old and the new root, so copied top-level chapters keep
        // it as their parent. The returned object is not used.
        toJson(list, "0-0-0-0", "0-0-0-0", documentId);

        return "{\"data\":" + JSON.toJSONString(documentId) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }


    /**
     * 根据文档章节模板生成文档章节
     *
     * @param data
     * @param oldParentId
     * @param newParentId
     * @param documentId
     * @return
     */

    public final JSONObject toJson(List<DocumentChapterTemplate> data, String oldParentId, String newParentId, String documentId) {
        // Copies the chapter template tree depth-first. Each template whose parentId equals
        // oldParentId becomes a new chapter under newParentId, then the call recurses with the
        // template id as the old parent and the new chapter id as the new parent. For example,
        // template A (top level) with child B becomes A' under "0-0-0-0" and then B' under A'.
        // Every call scans the whole list.
        JSONObject json = new JSONObject();

        for (DocumentChapterTemplate chapterTemplate : data) {
            if (chapterTemplate.getParentId().equals(oldParentId)) {
                String content = chapterTemplate.getContent();
                if (StringUtils.isNotBlank(content)) {
                    // Captures each text between { and }, taking the shortest match. In "Sales
                    // {total} rose", the name found is "total".
                    String regex = "(?<=\\{)(.+?)(?=\\})";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(content);
                    IntelligentDataExample intelligentDataExample = null;

                    while (matcher.find()) {
                        String name = matcher.group();
                        IntelligentData intelligentData = null;
                        System.out.println("name:" + name);
                        intelligentDataExample = new IntelligentDataExample();
                        // Placeholders are resolved by exact name, and the first match wins.
                        // Unknown names stay in the content untouched.
                        intelligentDataExample.or().andNameEqualTo(name);
                        List<IntelligentData> intelligentDataList = intelligentDataService.findAll(intelligentDataExample);
                        if (intelligentDataList.size() > 0) {
                            intelligentData = intelligentDataList.get(0);
                        }
                        // Type "5" entries are left in place here. getEchartsGraphic is the method
                        // that renders those as charts.
                        if (intelligentData != null && !"5".equals(intelligentData.getDataType())) {
                            String previewValue = intelligentDataService.getIntelligentData(intelligentData);
                            // For a value containing "=", only the piece between the first and
                            // second "=" is kept. For example, "x=42" gives "42" and "a=b=c" gives
                            // "b".
                            if (previewValue.contains("=")) {
                                String[] valueArr = previewValue.split("=");
                                previewValue = valueArr[1];
                            }
                            // The three known error texts are never substituted, so a failing
                            // placeholder stays visible in the chapter.
                            if (!"数据异常!".equals(previewValue) && !"未查到相应数据!".equals(previewValue) && !"错误的公式!".equals(previewValue)) {
                                // Replaces every occurrence of {name}, then strips the
                                // two-character sequences backslash-brace from the content.
                                content = content.replace("{" + name + "}", previewValue).replace("\\{", "").replace("\\}", "");
                            }
                        }

                    }
                }
                // The template's id is the old parent used to find its children in the recursive
                // call.
                String parentId = chapterTemplate.getId();
                DocumentChapter entity = new DocumentChapter();
                String id = DigitalNumberContext.generate("Key_Guid");
                entity.setId(id);
                entity.setParentId(newParentId);
                entity.setDocumentId(documentId);
                entity.setName(chapterTemplate.getName());
                entity.setContent(content);
                // orderId is copied, so sibling chapters keep the template's order.
                entity.setOrderId(chapterTemplate.getOrderId());
                System.out.println("orderId:" + chapterTemplate.getOrderId());
                documentChapterService.insert(entity);
                System.out.print("a.getId:=====" + chapterTemplate.getId());
                // The recursion ends at templates that no other template names as parent.
                toJson(data, parentId, id, documentId);
            }
        }
        return json;
    }

    /**
     * 新建报告
     *
     * @param data
     * @return
     */
    @RequestMapping("/create")
    public final String create(@RequestBody String data) {
        // Saves the new report, then returns a chain of chapter templates instead of creating
        // chapters.
        Document entity = JSON.parseObject(data, Document.class);
        // 保存元数据
        documentService.save(entity, true);
        // The chain holds at most num templates: the first top-level template, then repeatedly the
        // first child of the last one found.
        int num = 7;
        String documentTemplateId = entity.getDocumentTemplateId();
        DocumentChapterTemplateExample documentChapterTemplateExample = new DocumentChapterTemplateExample();
        documentChapterTemplateExample.or().andDocumentTemplateIdEqualTo(documentTemplateId).andParentIdEqualTo("0-0-0-0");
        List<DocumentChapterTemplate> listTemplate = documentChapterTemplateService.find(documentChapterTemplateExample);

        List<DocumentChapterTemplate> lists = new ArrayList<DocumentChapterTemplate>();
        // An empty top level returns an empty list. For example, a template tree R → C1 → G gives
        // [R, C1, G].
        if (!listTemplate.isEmpty()) lists.add(listTemplate.get(0));    //获取最顶层的一级目录
        for (int i = 0; i < num - 1 && !listTemplate.isEmpty(); i++) {
            String parentId = listTemplate.get(0).getId();
            // The example is cleared so that each level's query has only the current parent
            // condition.
            documentChapterTemplateExample.clear();
            documentChapterTemplateExample.or().andDocumentTemplateIdEqualTo(documentTemplateId).andParentIdEqualTo(parentId);
            listTemplate = documentChapterTemplateService.find(documentChapterTemplateExample);
            // The chain stops at the first template that has no children.
            if (listTemplate.isEmpty()) break;
            lists.add(listTemplate.get(0));
        }
        return "{\"data\":" + JSON.toJSONString(lists) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 轻推消息
     */
    @RequestMapping("/qingtui")
    public final String qingtui(@RequestBody String data) {
        // Sends the report through QingtuiService and returns that service's reply unchanged. The
        // report itself is not modified.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("id");
        Document entity = documentService.findOne(documentId);
        return qingtuiService.sendArticleMsg(entity);
    }

    /**
     * 轻推消息  群发接口
     */
    @RequestMapping("/qingtuiMass")
    public final String qingtuiMass(@RequestBody String data) {
        // Same call as the single-send endpoint: the loaded report goes to sendArticleMsg and its
        // reply is returned as is.
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("id");
        Document entity = documentService.findOne(documentId);
        return qingtuiService.sendArticleMsg(entity);
    }

    /**
     * 保存报告标题
     */
    @RequestMapping("/saveTitle")
    public final String saveTitle(@RequestBody String data) {
        // Updates only the title. A fresh Document with just id and title is passed to save with
        // the update flag false.
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        String title = req.getString("title");
        Document entity = new Document();
        entity.setId(id);
        entity.setTitle(title);
        documentService.save(entity, false);
        return "{" +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 报告预览获取图表
     */
    @RequestMapping("/getEchartsGraphic")
    public final String getEchartsGraphic(@RequestBody String data) {
        // "name" is a JSON array of placeholder names, for example ["{sales}"]. Each name that
        // resolves to type "5" data yields one ECharts Option in the returned list.
        JSONObject datas = JSON.parseObject(data);
        JSONArray names = JSON.parseArray(datas.getString("name"));

        List list = new ArrayList();
        // One example object is reused and cleared after each lookup, so name conditions do not
        // pile up across iterations.
        IntelligentDataExample intelligentDataExample = new IntelligentDataExample();
        TextStyle textStyle = null;
        Title title = null;
        Map styleText = new HashMap();
        for (int j = 0; j < names.size(); j++) {
            // Bar and line series use this fill colour. The pie branch replaces it with its own
            // styles.
            Normal normal = new Normal();
            normal.color("#97C4FF");
            // The character class removes backslashes and braces, so both "{sales}" and
            // "\{sales\}" become "sales".
            String name = names.get(j).toString().replaceAll("[\\\\{\\\\}]", "");
            intelligentDataExample.or().andNameEqualTo(name);
            List<IntelligentData> intelligentDataList = intelligentDataService.findAll(intelligentDataExample);
            intelligentDataExample.clear();
            if (null != intelligentDataList && intelligentDataList.size() != 0) {
                IntelligentData intelligentData = intelligentDataList.get(0);
                // Only type "5" entries produce a chart. Other or unknown names are skipped, so
                // the list can be shorter than the input.
                if ("5".equals(intelligentData.getDataType())) {
                    // The stored options give graphType, the left series names (choseMetaXName)
                    // and optional right series names (choseMetaRXName).
                    JSONObject req = JSON.parseObject(intelligentData.getOptions());
                    // As used below: element 0 holds rows of left-axis values (one String[] per
                    // category, one column per series), element 1 holds the category labels, and
                    // element 2 holds the rows for the right-axis series.
                    List xyData = intelligentDataService.getXYData(req);
                    int fontSize = 10;
                    // The font size comes from the length of the first value: 4 characters or
                    // fewer gives 12, 5 to 8 gives 11, longer gives 10. For example, "12345" has
                    // length 5, giving 11.
                    int dataLength = ((String[]) ((ArrayList) xyData.get(0)).get(0))[0].length();
                    if (dataLength <= 4) {
                        fontSize = 12;
                    } else if (dataLength > 4 && dataLength <= 8) {
                        fontSize = 11;
                    }

                    textStyle = new TextStyle();
                    textStyle.setFontFamily("华文楷体");
                    textStyle.fontSize(fontSize);
                    title = new Title();
                    title.textStyle(textStyle);
                    title.x("center");

                    // Series name i reads column i of every row, so there must be no more names
                    // than columns.
                    String[] yMeta = req.getString("choseMetaXName").split(",");
                    Option option = new Option();
                    CategoryAxis categoryAxis = new CategoryAxis();
                    styleText.put("fontSize", fontSize);
                    Map map = null;
                    JSONObject categoryItem = null;
                    // Each category label is wrapped with the shared font size, converted through
                    // net.sf.json, so the axis text scales with the values.
                    for (int i = 0; i < ((ArrayList) xyData.get(1)).size(); i++) {
                        categoryItem = new JSONObject();
                        categoryItem.put("value", ((ArrayList) xyData.get(1)).get(i));
                        categoryItem.put("textStyle", net.sf.json.JSONObject.fromObject(styleText));
                        categoryAxis.data(categoryItem);
                    }
                    // Animation is switched off for the preview rendering.
                    option.animation(false);
                    option.xAxis(categoryAxis);
                    List<Axis> valueAxes = new ArrayList<Axis>();
                    ValueAxis valueAxis = null;
                    // A second value axis is created only when right-axis series names are present
                    // and are neither empty nor the text "null".
                    int yNum = 2;
                    if ("null".equals(req.getString("choseMetaRXName")) || StringUtil.isNullOrEmpty(req.getString("choseMetaRXName"))) {
                        yNum = 1;
                    }
                    Double[] minData = new Double[2];
                    double min = 0;
                    int tempVariable = 0;
                    // Line charts start each value axis at its smallest value instead of zero. The
                    // rows are flattened, sorted numerically and the first entry is taken. For
                    // example, rows [3,8] and [5,1] flatten to [3,8,5,1], which sorts to
                    // [1,3,5,8], so the minimum is 1. Every value must parse as a double.
                    if ("lineGraph".equals(req.get("graphType"))) {
                        List listTemp = (List) xyData.get(0);
                        List listTemp1 = new ArrayList();
                        if (xyData.size() > 1) {
                            listTemp1 = (List) xyData.get(2);
                        }
                        // The flat array is sized from the first row's length times the row count,
                        // which assumes all rows are equally long.
                        String[] temp = new String[listTemp.size() * ((String[]) listTemp.get(0)).length];
                        for (int i = 0; i < listTemp.size(); i++) {
                            String[] row = (String[]) listTemp.get(i);
                            for (int k = 0; k < row.length; k++) {
                                temp[tempVariable] = row[k];
                                tempVariable++;
                            }
                        }
                        Arrays.sort(temp, Comparator.comparingDouble(Double::parseDouble));
                        min = Double.parseDouble(temp[0]);
                        minData[0] = min;
                        // The second axis minimum is computed the same way from the right-axis
                        // rows when there are any.
                        if (listTemp1.size() > 0) {
                            min = 0;
                            tempVariable = 0;

                            temp = new String[listTemp1.size() * ((String[]) listTemp1.get(0)).length];
                            for (int i = 0; i < listTemp1.size(); i++) {
                                String[] row = (String[]) listTemp1.get(i);
                                for (int k = 0; k < row.length; k++) {
                                    temp[tempVariable] = row[k];
                                    tempVariable++;
                                }
                            }
                            Arrays.sort(temp, Comparator.comparingDouble(Double::parseDouble));
                            min = Double.parseDouble(temp[0]);
                            minData[1] = min;
                        }
                    }
                    TextStyle yAxisTextStyle = new TextStyle();
                    yAxisTextStyle.fontSize(fontSize);
                    // The same text style is shared by every value axis. For line charts, axis i
                    // takes minData[i] as its minimum.
                    for (int i = 0; i < yNum; i++) {
                        AxisLabel axisLabel = new AxisLabel();
                        axisLabel.setTextStyle(yAxisTextStyle);
                        valueAxis = new ValueAxis();
                        valueAxis.setType(AxisType.value);
                        valueAxis.setAxisLabel(axisLabel);
                        if ("lineGraph".equals(req.get("graphType"))) {
                            valueAxis.setMin(minData[i]);
                        }
                        valueAxes.add(valueAxis);
                    }
                    option.yAxis(valueAxes);

                    // The chart title is the placeholder name, centred, in the size picked above.
                    title.text(name);
                    option.title(title);
                    Legend legend = new Legend();
                    textStyle = new TextStyle();
                    textStyle.fontSize(fontSize);
                    // The legend sits at the bottom centre, and each series adds its name to it.
                    legend.setY("bottom");
                    legend.setLeft("center");
                    legend.setTextStyle(textStyle);
                    // Plain bars: one Bar per left series, built from column i of every row and
                    // coloured with the shared normal style.
                    if ("barGraph".equals(req.get("graphType"))) {
                        List yData = (List) xyData.get(0);
                        String[] arrData = null;
                        Bar bar = null;
                        for (int i = 0; i < yMeta.length; i++) {
                            legend.data(yMeta[i]);
                            ItemStyle itemStyle = new ItemStyle();
                            itemStyle.normal(normal);
                            bar = new Bar();
                            bar.name(yMeta[i]);
                            bar.type();
                            bar.itemStyle(itemStyle);

                            arrData = new String[yData.size()];
                            for (int k = 0; k < yData.size(); k++) {
                                String[] arr = (String[]) yData.get(k);
                                arrData[k] = arr[i];
                            }
                            bar.data(arrData);
                            option.series(bar);
                        }
                        option.legend(legend);
                    } else if ("stackBar".equals(req.get("graphType"))) {
                        List yData = (List) xyData.get(0);

                        String[] arrData = null;
                        Bar bar = null;
                        for (int i = 0; i < yMeta.length; i++) {
                            legend.data(yMeta[i]);
                            bar = new Bar();
                            bar.name(yMeta[i]);
                            bar.type();
                            bar.setStack("one");
                            bar.setBarMaxWidth(18);

                            arrData = new String[yData.size()];
                            for (int k = 0; k < yData.size(); k++) {
                                String[] arr = (String[]) yData.get(k);
                                arrData[k] = arr[i];
                            }
                            bar.data(arrData);
                            option.series(bar);
                        }
                        option.legend(legend);
                    } else if ("lineGraph".equals(req.get("graphType"))) {
                        ItemStyle itemStyle = new ItemStyle();
                        itemStyle.normal(normal);
                        List yData = (List) xyData.get(0);

                        String[] arrData = null;
                        Line line = null;
                        for (int i = 0; i < yMeta.length; i++) {
                            legend.data(yMeta[i]);
                            line = new Line();
                            line.name(yMeta[i]);
                            line.type();

                            arrData = new String[yData.size()];
                            for (int k = 0; k < yData.size(); k++) {
                                String[] arr = (String[]) yData.get(k);
                                arrData[k] = arr[i];
                            }
                            line.itemStyle(itemStyle);
                            line.data(arrData);
                            option.series(line);
                        }
                        option.legend(legend);
                    } else if ("barLineGraph".equals(req.get("graphType"))) {
                        List yData = (List) xyData.get(0);
                        List lyData = (List) xyData.get(2);
                        String[] lyMeta = req.getString("choseMetaRXName").split(",");
                        String[] arrData = null;
                        List seriesList = new ArrayList();
                        for (int i = 0; i < yMeta.length; i++) {
                            map = new HashMap();
                            legend.data(yMeta[i]);
                            map.put("name", yMeta[i]);
                            map.put("type", "bar");
                            map.put("stack", "one");
                            arrData = new String[yData.size()];
                            for (int k = 0; k < yData.size(); k++) {
                                String[] arr = (String[]) yData.get(k);
                                arrData[k] = arr[i];
                            }
                            map.put("data", arrData);
                            seriesList.add(map);
                        }
                        for (int i = 0; i < lyMeta.length; i++) {
                            map = new HashMap();
                            legend.data(lyMeta[i]);
                            map.put("name", lyMeta[i]);
                            map.put("type", "line");
                            map.put("yAxisIndex", 1);
                            arrData = new String[yData.size()];
                            for (int n = 0; n < lyData.size(); n++) {
                                String[] arr = (String[]) lyData.get(n);
                                arrData[n] = arr[i];
                            }
                            map.put("data", arrData);
                            seriesList.add(map);
                        }
                        option.series(seriesList);
                        option.legend(legend);
                    } else if ("stackBarLineGraph".equals(req.get("graphType"))) {
                        List yData = (List) xyData.get(0);
                        List lyData = (List) xyData.get(2);
                        String[] lyMeta = req.getString("choseMetaRXName").split(",");
                        String[] arrData = null;
                        List seriesList = new ArrayList();
                        for (int i = 0; i < yMeta.length; i++) {
                            map = new HashMap();
                            legend.data(yMeta[i]);
                            map.put("name", yMeta[i]);
                            map.put("type", "bar");
                            map.put("stack", "one");
                            arrData = new String[yData.size()];
                            for (int k = 0; k < yData.size(); k++) {
                                String[] arr = (String[]) yData.get(k);
                                arrData[k] = arr[i];
                            }
                            map.put("data", arrData);
                            seriesList.add(map);
                        }
                        for (int i = 0; i < lyMeta.length; i++) {
                            map = new HashMap();
                            legend.data(lyMeta[i]);
                            map.put("name", lyMeta[i]);
                            map.put("type", "line");
                            map.put("yAxisIndex", 1);
                            arrData = new String[yData.size()];
                            for (int n = 0; n < lyData.size(); n++) {
                                String[] arr = (String[]) lyData.get(n);
                                arrData[n] = arr[i];
                            }
                            map.put("data", arrData);
                            seriesList.add(map);
                        }
                        option.series(seriesList);
                        option.legend(legend);
                    } else if ("pieGraph".equals(req.get("graphType"))) {
                        Pie pie = new Pie();
                        pie.type();
                        ItemStyle itemStyle = new ItemStyle();
                        normal = new Normal();
                        normal.setFormatter("{b}\n{d}%");
                        normal.borderColor("#aaa");
                        normal.borderRadius(4);
                        itemStyle.normal(normal);
                        pie.label(itemStyle);
                        //饼状图x,y轴置空
                        option.setxAxis(null);
                        option.setyAxis(null);
                        itemStyle = new ItemStyle();
                        normal = new Normal();
                        normal.borderWidth(2);
                        normal.borderColor("#ffffff");
                        itemStyle.normal(normal);
                        pie.itemStyle(itemStyle);
                        pie.radius("0%", "60%");
                        List yData = (List) xyData.get(0);
                        List xAxisData = (List) xyData.get(1);
                        // Every category of every left series becomes a {value, name} slice, and
                        // all slices go into the same Pie object.
                        for (int i = 0; i < yMeta.length; i++) {
                            for (int k = 0; k < yData.size(); k++) {
                                map = new HashMap();
                                String[] arr = (String[]) yData.get(k);
                                map.put("value", arr[i]);
                                map.put("name", xAxisData.get(k));
                                pie.data(map);
                            }
                            option.series(pie);
                        }
                    }
                    // An Option is added even for an unrecognised graphType. It then carries a
                    // title and axes but no series.
                    list.add(option);
                }
            }
        }
        // Circular-reference detection is disabled, so objects shared between series (the same
        // style instances) are written out in full instead of as fastjson $ref pointers.
        return "{\"data\":" + JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }


    /**
     * 查询所有的用户信息
     *
     * @param
     * @return
     */
    @RequestMapping("/getUserData")
    public final String getUserData(@RequestBody String data) {
        // The code field is read, but the reply lists every account returned by findAll.
        JSONObject req = JSON.parseObject(data);
        String code = req.getString("code");
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        List<Account> list = MembershipManagement.getInstance().getAccountService().findAll();
        return "{\"data\":" + JSON.toJSONString(list) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 轻推消息推送
     *
     * @return
     */
    @RequestMapping("/push")
    public final String push(@RequestBody String data) {
        // isPush = "true" sends the report and then records the publish time. Any other value
        // changes nothing in storage, because the object is saved only inside the send branch.
        JSONObject req = JSON.parseObject(data);
        String isPush = req.getString("isPush");
        String documentId = req.getString("id");
        Document document = documentService.findOne(documentId);
        Date date = new Date();
        document.setIsPush(isPush);
        int affectedRows = 0;
        String qingtuiResult = null;
        if ("true".equals(isPush)) {
            Logger logger = Logger.getLogger(DocumentController.class);
            logger.info("开始轻推接口");
            // The service reply "failed" stops the push before anything is saved, answering "-1".
            qingtuiResult = qingtuiService.sendArticleMsg(document);
            logger.info("关闭轻推接口");
            if ("failed".equals(qingtuiResult)) {
                return MessageObject.stringify("-1", I18n.getStrings().text("推送失败"));
            }
            // The publish date is set only after a successful send. A save touching zero rows also
            // answers "-1".
            document.setPublishDate(date);
            affectedRows = documentService.save(document, false);
            if (affectedRows == 0) {
                return MessageObject.stringify("-1", I18n.getStrings().text(" 推送失败"));
            }
        }
        // Reached on success and whenever isPush is not "true".
        return MessageObject.stringify("0", I18n.getStrings().text("msg_delete_success"));
    }
}
