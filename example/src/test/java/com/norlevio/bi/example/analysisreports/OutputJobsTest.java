/*
 * Covers the ways a report leaves the system: pushing it as a message through QingtuiService,
 * downloading it as a PDF, writing HTML into a Word file, and building chart options from chart
 * items over an external table. Reports and chapters are inserted straight through the mappers, so
 * each test sets the stored tree exactly. Sent messages are read back from
 * ClientUtils.getSentMessages() as JSON strings and picked out by text unique to the test. The
 * blank-secret test puts back the service fields it replaces.
 */
package com.norlevio.bi.example.analysisreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cisdi.nudgeplus.sdk.datamng.ClientUtils;
import com.cisdi.nudgeplus.tmsbeans.beans.UserInfoResult;
import com.norlevio.bi.analysisreports.mappers.DocumentChapterMapper;
import com.norlevio.bi.analysisreports.mappers.DocumentMapper;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.TokenResultHolder;
import com.norlevio.bi.analysisreports.services.QingtuiService;
import com.norlevio.bi.analysisreports.services.impl.QingtuiServiceImpl;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.example.JobTest;
import com.x3platform.attachmentstorage.configuration.AttachmentStorageConfigurationView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.ResourceUtils;

class OutputJobsTest extends JobTest {

    private static final String DOC = "/api/bi/analysisreports/document/";

    /**
     * The random tail makes titles, item names and user ids unique to this test instance, so
     * sentWith and name lookups match only its own data.
     */
    private final String suffix = UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    DocumentMapper documentMapper;

    @Autowired
    DocumentChapterMapper documentChapterMapper;

    @Autowired
    IntelligentDataMapper intelligentDataMapper;

    @Autowired
    QingtuiService qingtuiService;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Inserted as Published and owned by admin, under a random id. Callers use the returned object
     * for its id and title.
     */
    private Document report(String title) {
        Document document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setTitle(title);
        document.setObjectStatus("Published");
        document.setAccountName("admin");
        documentMapper.insertSelective(document);
        return document;
    }

    private void chapter(String documentId, String id, String parentId, String name, String content, String orderId) {
        DocumentChapter chapter = new DocumentChapter();
        chapter.setId(id);
        chapter.setParentId(parentId);
        chapter.setDocumentId(documentId);
        chapter.setName(name);
        chapter.setContent(content);
        chapter.setOrderId(orderId);
        documentChapterMapper.insert(chapter);
    }

    private List<String> sentWith(String title) {
        // Messages are matched by substring, so the text passed must appear only in this test's
        // messages.
        return ClientUtils.getSentMessages().stream().filter(m -> m.contains(title)).collect(Collectors.toList());
    }

    @Test
    void pushSendsTheReportAsNewsAndStoresItsState() throws Exception {
        Document document = report("push " + suffix);
        // isPush is sent as the string true, and the same string is read back from the stored
        // report below.
        JSONObject reply = postJson(DOC + "push", "{\"id\":\"" + document.getId() + "\",\"isPush\":\"true\"}");

        assertEquals(0, reply.getJSONObject("message").getIntValue("returnCode"));
        List<String> sent = sentWith(document.getTitle());
        assertEquals(1, sent.size());
        JSONObject record = JSON.parseObject(sent.get(0));
        // The push goes out as a service.news record. Its first article uses media id media-1 and
        // links to the report by documentId.
        assertEquals("service.news", record.getString("kind"));
        JSONObject article = record.getJSONObject("message").getJSONArray("articles").getJSONObject(0);
        assertEquals("media-1", article.getString("thumb_media_id"));
        assertTrue(article.getString("url").contains("documentId=" + document.getId()));
        Document stored = documentMapper.selectByPrimaryKey(document.getId());
        assertEquals("true", stored.getIsPush());
        // A successful push also sets the publish date.
        assertNotNull(stored.getPublishDate());

        // qingtui and qingtuiMass send it again and return the SDK's answer
        for (String route : new String[]{"qingtui", "qingtuiMass"}) {
            // Each route answers errcode 0 and sends one more message, which makes three together
            // with the push above.
            assertEquals(0, postJson(DOC + route, "{\"id\":\"" + document.getId() + "\"}").getIntValue("errcode"));
        }
        assertEquals(3, sentWith(document.getTitle()).size());
    }

    @Test
    void pushWithBlankAppSecretSaysItFailed() throws Exception {
        Document document = report("blank secret " + suffix);
        // The current secret and cached token are kept so finally can put them back. The service
        // is a shared bean, so leaving them changed would carry into other tests.
        Object secret = ReflectionTestUtils.getField(qingtuiService, "appSecret");
        Object token = ReflectionTestUtils.getField(qingtuiService, "tokenResultHolder");
        ReflectionTestUtils.setField(qingtuiService, "appSecret", " ");
        // Both the secret and the cached token are replaced, so the push has no earlier token on
        // hand.
        ReflectionTestUtils.setField(qingtuiService, "tokenResultHolder", null);
        try {
            JSONObject reply = postJson(DOC + "push", "{\"id\":\"" + document.getId() + "\",\"isPush\":\"true\"}");
            // A failed push answers returnCode -1 with the message 推送失败.
            assertEquals("推送失败", reply.getJSONObject("message").getString("value"));
            assertEquals(-1, reply.getJSONObject("message").getIntValue("returnCode"));
        } finally {
            ReflectionTestUtils.setField(qingtuiService, "appSecret", secret);
            ReflectionTestUtils.setField(qingtuiService, "tokenResultHolder", token);
        }
        // When the push fails, nothing is sent and isPush stays null.
        assertTrue(sentWith(document.getTitle()).isEmpty());
        assertNull(documentMapper.selectByPrimaryKey(document.getId()).getIsPush());
    }

    @Test
    void pushKeepsATokenIssuedAMinuteAgo() throws Exception {
        TokenResultHolder token = qingtuiService.getToken();
        // Moves the token's creation time back by 60 000 ms, so the token looks one minute old.
        ReflectionTestUtils.setField(token, "tokenCreateTime", token.getTokenCreateTime() - 60_000);
        Document document = report("token " + suffix);
        postJson(DOC + "push", "{\"id\":\"" + document.getId() + "\",\"isPush\":\"true\"}");
        // The same holder object comes back, so a one-minute-old token is not replaced by the
        // push.
        assertSame(token, qingtuiService.getToken());
    }

    @Test
    void sendMessage2SubscriberSendsTheChapter() throws Exception {
        DocumentChapter chapter = new DocumentChapter();
        chapter.setName("chapter " + suffix);
        chapter.setDocumentId("doc-" + suffix);
        // The chapter exists only in memory, with a name and a document id.
        qingtuiService.sendMessage2Subscriber(chapter);

        // %3D is the URL-encoded =, so the message is found by the encoded did=doc-<suffix> it
        // carries.
        List<String> sent = sentWith("did%3Ddoc-" + suffix);
        assertEquals(1, sent.size());
        JSONObject message = JSON.parseObject(sent.get(0)).getJSONObject("message");
        // The message title is the chapter name, and its first image uses media id media-1.
        assertEquals(chapter.getName() + " media-1", message.getString("title") + " "
                + message.getJSONArray("imgList").getJSONObject(0).getString("media_id"));
    }

    @Test
    void sendMessage2MultiSendsTheGivenHtml() throws Exception {
        String html = "<p>news " + suffix + "</p>";
        qingtuiService.sendMessage2Multi(html, List.of("user-" + suffix));

        JSONObject message = JSON.parseObject(sentWith("user-" + suffix).get(0)).getJSONObject("message");
        assertEquals(html + " media-1", message.getString("body") + " "
                + message.getJSONArray("imgList").getJSONObject(0).getString("media_id"));
        // The link carries the application id bi-app as a query parameter.
        assertTrue(message.getJSONArray("urlList").getJSONObject(0).getString("url").contains("appid=bi-app&"));
    }

    @Test
    void queryOrCreateUserFindsTheStoredUser() {
        UserInfoResult user = new UserInfoResult();
        user.setOpenid("open-" + suffix);
        user.setUid("uid-" + suffix);
        // The user row is inserted directly, so the answered userid can match only if the stored
        // row is found.
        jdbc.update("insert into t_sys_user_qingtui (uid, userid, openid) values (?, ?, ?)", user.getUid(), "user-" + suffix, user.getOpenid());
        assertEquals("user-" + suffix, ((QingtuiServiceImpl) qingtuiService).queryOrCreateUser(user).getUserid());
    }

    @Test
    void downloadDocumentAnswersWithPdfOfTitleAndChapters() throws Exception {
        Document document = report("Annual report " + suffix);
        String root = UUID.randomUUID().toString();
        String first = UUID.randomUUID().toString();
        // The tree is a root named after the report title with empty content, Market overview
        // under it, Prices under that, and Outlook and Annex under the root. Order ids 1 to 5
        // follow that listing.
        chapter(document.getId(), root, "0-0-0-0", document.getTitle(), "", "1");
        chapter(document.getId(), first, root, "Market overview", "<p>Steel output rose.</p>", "2");
        chapter(document.getId(), UUID.randomUUID().toString(), first, "Prices", "<p>Prices fell by ten percent.</p>", "3");
        chapter(document.getId(), UUID.randomUUID().toString(), root, "Outlook", "<p>Demand stays firm.</p>", "4");
        // Annex has null content, which must not show up in the PDF as the text null.
        chapter(document.getId(), UUID.randomUUID().toString(), root, "Annex", null, "5");

        // The response body is read as raw bytes because the endpoint answers with a PDF file, not
        // JSON.
        byte[] pdf = mvc.perform(MockMvcRequestBuilders.post("/api/bi/analysisreports/documentChapter/downloadDocument")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"documentId\":\"" + document.getId() + "\"}"))
                .andReturn().getResponse().getContentAsByteArray();
        String text;
        try (PDDocument pdfDocument = PDDocument.load(pdf)) {
            // Runs of whitespace are collapsed to single spaces, so phrases split across lines by
            // the PDF layout still match.
            text = new PDFTextStripper().getText(pdfDocument).replaceAll("\\s+", " ");
        }
        for (String part : new String[]{document.getTitle(), "Market overview", "Steel output rose.", "Prices",
                "Prices fell by ten percent.", "Outlook", "Demand stays firm."}) {
            assertTrue(text.contains(part), part + " missing in: " + text);
        }
        assertFalse(text.contains("null"), text);
    }

    @Test
    void downloadRefusesATitleLeavingTheTempFolder() throws Exception {
        // The title starts with ../../, so a file named after it would resolve outside the
        // temporary folder.
        Document document = report("../../escaped-" + suffix);
        JSONObject reply = postJson("/api/bi/analysisreports/documentChapter/downloadDocument", "{\"documentId\":\"" + document.getId() + "\"}");

        // The download is refused with returnCode -1, and no PDF named after the title exists
        // under tempDocument.
        assertEquals(-1, reply.getJSONObject("message").getIntValue("returnCode"));
        File tempDir = new File(ResourceUtils.getURL("classpath:").getPath() + "tempDocument");
        assertFalse(new File(tempDir, document.getTitle() + ".pdf").exists());
    }

    @Test
    void htmlToWordWritesTheDocxUnderTheUploadFolder() throws Exception {
        File folder = new File(AttachmentStorageConfigurationView.getInstance().getPhysicalUploadFolder(), "test");
        // The folder is removed first, so the file read below can only come from this request.
        FileSystemUtils.deleteRecursively(folder);
        mvc.perform(MockMvcRequestBuilders.post("/api/bi/analysisreports/activitiProcess/testHtmlToWord"));

        try (XWPFDocument docx = new XWPFDocument(new FileInputStream(new File(folder, "test111.docx")))) {
            List<String> texts = docx.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
            // The test route writes exactly these two paragraphs.
            assertEquals(List.of("产业研究报告", "测试hahah"), texts);
        }
    }

    private String item(String name, String dataType, String options) {
        // Stores an intelligent data item directly. dataType and options are the item's
        // definition, and the suffixed name keeps its placeholder unique to this test.
        IntelligentData data = new IntelligentData();
        data.setId(UUID.randomUUID().toString());
        data.setName(name + suffix);
        data.setDataType(dataType);
        data.setOptions(options);
        intelligentDataMapper.insert(data);
        return data.getId();
    }

    @Test
    void echartsGraphicGivesAnOptionPerChartItem() throws Exception {
        String tableName = "ar_chart_" + suffix;
        // Rows go in out of month order (02, 01, 03), so the assertions show that the chart orders
        // categories by month.
        jdbc.execute("create table " + externalDb + "." + tableName + " (month varchar(7), a int, b int, c int, day datetime)");
        jdbc.execute("insert into " + externalDb + "." + tableName + " values ('2024-02', 15, 25, 35, '2024-02-01'),"
                + " ('2024-01', 9, 21, 31, '2024-01-01'), ('2024-03', 13, 22, 32, '2024-03-01')");
        // The registered table's data source id and table id are what the chart items below point
        // to.
        Table table = registerExternalTable(tableName);

        // start and end are the two items the chart options name in conditionStartId and
        // conditionEndId, applied to the day column through conditionMeta.
        String start = item("start", "1", "{\"timeDimension\":\"currentDay\",\"valueConditions\":-3650}");
        String end = item("end", "1", "{\"timeDimension\":\"currentDay\",\"valueConditions\":1}");
        // month is the category axis. a and b are the left series, named A and B; c and a are the
        // right series, named C and A.
        String common = "\"choseDataSourceX\":\"" + table.getDatasourceId() + "\",\"choseTableX\":\"" + table.getId()
                + "\",\"conditionStartId\":\"" + start + "\",\"conditionEndId\":\"" + end + "\",\"conditionMeta\":\"day\","
                + "\"choseMetaY\":\"month\",\"choseMetaX\":\"a,b\",\"choseMetaXName\":\"A,B\",\"choseMetaRX\":\"c,a\",\"choseMetaRXName\":\"C,A\"";
        JSONArray names = new JSONArray();
        for (String type : new String[]{"barGraph", "stackBar", "lineGraph", "barLineGraph", "stackBarLineGraph", "pieGraph"}) {
            // dataType 5 marks a chart item and graphType picks the chart kind. Each item is asked
            // for by its name in braces.
            item(type, "5", "{\"graphType\":\"" + type + "\"," + common + "}");
            names.add("{" + type + suffix + "}");
        }
        // The start item is not a chart and adds no option, so seven names give six options.
        names.add("{start" + suffix + "}");

        String reply = post(DOC + "getEchartsGraphic", new JSONObject().fluentPut("name", names.toJSONString()));
        // No $ref in the reply means fastjson wrote every repeated object out in full instead of
        // as a reference marker.
        assertFalse(reply.contains("$ref"));
        JSONArray options = JSON.parseObject(reply).getJSONArray("data");

        assertEquals(6, options.size());
        JSONObject bar = options.getJSONObject(0);
        assertEquals("barGraph" + suffix, bar.getJSONObject("title").getString("text"));
        // The first category is 2024-01, although that row was inserted second.
        assertEquals("2024-01", bar.getJSONArray("xAxis").getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("value"));
        // Series A holds a in month order: January 9, February 15, March 13.
        assertEquals(List.of("9", "15", "13"), bar.getJSONArray("series").getJSONObject(0).getJSONArray("data").toJavaList(String.class));
        // In the stacked bar chart the second series carries stack "one".
        assertEquals("one", options.getJSONObject(1).getJSONArray("series").getJSONObject(1).getString("stack"));
        JSONObject line = options.getJSONObject(2);
        assertEquals(List.of("21", "25", "22"), line.getJSONArray("series").getJSONObject(1).getJSONArray("data").toJavaList(String.class));
        // Both axes start at 9: the left series' smallest value is a's 9, and the right series c,a
        // also include a's 9.
        assertEquals(9, line.getJSONArray("yAxis").getJSONObject(0).getIntValue("min"));
        assertEquals(9, line.getJSONArray("yAxis").getJSONObject(1).getIntValue("min"));
        // In the bar-line chart the third series is the first right-axis series, C, drawn as a
        // line with 31, 35, 32.
        JSONObject lineSeries = options.getJSONObject(3).getJSONArray("series").getJSONObject(2);
        assertEquals("line", lineSeries.getString("type"));
        assertEquals(List.of("31", "35", "32"), lineSeries.getJSONArray("data").toJavaList(String.class));
        // The pie's third slice is March, with a's value 13.
        JSONObject pie = options.getJSONObject(5).getJSONArray("series").getJSONObject(0);
        assertEquals("pie", pie.getString("type"));
        assertEquals("2024-03", pie.getJSONArray("data").getJSONObject(2).getString("name"));
        assertEquals("13", pie.getJSONArray("data").getJSONObject(2).getString("value"));
    }
}
