/*
 * REST endpoints for report chapters: they save a whole chapter tree together with its report,
 * list and delete chapters, and render a report to a PDF download. submitDoc swaps short
 * client-side chapter ids for new 32-digit ids through changeId and generatingId, then saves every
 * submitted chapter. It deletes stored chapters that are missing from the request and saves the
 * report. For the Approving status it also starts and advances a workflow through ActivitiService.
 * downloadDocument loads the chapters in order_id order, nests children under their parents,
 * builds HTML, converts it to a PDF in a temp directory and streams that file.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterExample;
import com.norlevio.bi.analysisreports.requestBody.DocumentCreateRB;
import com.norlevio.bi.analysisreports.services.ActivitiService;
import com.norlevio.bi.analysisreports.services.DocumentChapterService;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.norlevio.bi.analysisreports.util.XmlWorkerHelperUtil;
import com.x3platform.digitalnumber.DigitalNumberContext;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.filechooser.FileSystemView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.ResourceUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.testng.annotations.Test;

@Lazy(true)
@RestController
@RequestMapping("/api/bi/analysisreports/documentChapter")
public class DocumentChapterController {
    @Autowired
    private DocumentService documentService;

    @Autowired
    private DocumentChapterService documentChapterService;

    @Autowired
    private ActivitiService activitiService;
    /**
     *  章节添加修改删除
     * @param documentCreateRB 报告及章节数据
     * @return
     */
    @RequestMapping(value = "/submitDoc")
    public final String submitDoc(@RequestBody DocumentCreateRB documentCreateRB){
        String documentId = documentCreateRB.getDocumentId();
        String categoryId = documentCreateRB.getCategoryId();
        String categoryIndex = documentCreateRB.getCategoryIndex();
        String title = documentCreateRB.getTitle();
        String documentTemplateId = documentCreateRB.getDocumentTemplateId();
        String objectStatus = documentCreateRB.getObjectStatus();
        String accountName = documentCreateRB.getAccountName();
        List<DocumentChapter> documentChapterList = documentCreateRB.getDocumentChapters();
        // Existing chapters are read with the id as sent, before any new id is assigned, so a
        // report that does not exist yet finds none to delete.
        DocumentChapterExample documentChapterExample = new DocumentChapterExample();
        documentChapterExample.or().andDocumentIdEqualTo(documentId);
        List<DocumentChapter> oldDocumentChapterList = documentChapterService.findByExample(documentChapterExample);
        Document document = documentService.findOne(documentId);

        Document newDocument = new Document();
        newDocument.setId(documentId);
        newDocument.setCategoryId(categoryId);
        newDocument.setCategoryIndex(categoryIndex);
        newDocument.setTitle(title);
        newDocument.setDocumentTemplateId(documentTemplateId);
        newDocument.setObjectStatus(objectStatus);
        newDocument.setStatus(1);

        // When no report has the sent id, a fresh GUID replaces documentId, and because the
        // chapter loop below reads documentId, every chapter is linked to the new id.
        if (document == null) {
            documentId = DigitalNumberContext.generate("Key_Guid");

            newDocument.setId(documentId);
        }
        boolean flag = false;
        // changeId must run before saving so that each chapter, and its children's parentId,
        // already carry their final ids.
        List<DocumentChapter> changedChapterList = changeId(documentChapterList);
        for (DocumentChapter documentChapter:changedChapterList){
            // The chapter whose parentId is "0-0-0-0" acts as the root, and its name, stripped of
            // HTML, overrides the title sent in the request.
            if ("0-0-0-0".equals(documentChapter.getParentId())){
                newDocument.setTitle(delHtmlTags(documentChapter.getName()));
            }
            documentChapter.setDocumentId(documentId);
            documentChapterService.save(documentChapter);
        }
        // Any stored chapter whose id is absent from the submitted list is deleted, so the request
        // counts as the full chapter set; for example, stored A, B, C and submitted A, C deletes
        // B.
        for (DocumentChapter oldDocumentChapter:oldDocumentChapterList){
            flag = false;
            for (DocumentChapter documentChapter:changedChapterList){
                if (oldDocumentChapter.getId().equals(documentChapter.getId())){
                    flag = true;
                }
            }
            if (!flag){
                documentChapterService.delete(oldDocumentChapter.getId());
            }
        }
        // Draft records the user as author and Approving records them as proofreader; any other
        // status leaves both fields unset on the saved object.
        if ("Draft".equals(objectStatus)){
            newDocument.setAccountName(accountName);
        }else if ("Approving".equals(objectStatus)){
            newDocument.setProofreader(accountName);
        }
        // save receives true only when no report was found under the id that was sent.
        if (document == null) {
            documentService.save(newDocument, true);
        } else {
            documentService.save(newDocument, false);

        }
        // The map's values reach the workflow only in the Approving branch; for other statuses the
        // map is built and then discarded.
        Map map = new HashMap<String, Object>();
        Date date = new Date();
        map.put("endtime",date);
        map.put("documentId", documentId);
        map.put("userName",accountName);
        map.put("event",objectStatus);
        // On each Approving submission the engine is created, then the process is deployed and
        // started, in this order, before the task for this user and report can be queried.
        if ("Approving".equals(objectStatus)){
            // 创建引擎
            activitiService.CreateProcessEngineByCfgXml();
            // 部署流程
            activitiService.deployProcess();
            // 启动流程
            activitiService.startProcess(accountName, documentId);
            // 根据变量查询当前任务
            String taskId = activitiService.queryTaskByAssignee(accountName, documentId);
            if (taskId != null){
                activitiService.setVariableValues(taskId,map);
            }
            // The map is cleared after its values are set on the task, so handleTask receives an
            // empty variable map.
            map.clear();
            activitiService.handleTask(taskId,map);
        }
        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }


    /**
     * 根据document_id获取document_chapter章节数据
     * @return
     */
    @RequestMapping(value = "/findByDocumentId")
    public final String findByDocumentId(@RequestBody String data){
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        DocumentChapterExample documentChapterExample = new DocumentChapterExample();
        // order_id排序  从小到大
        documentChapterExample.setOrderByClause("order_id asc");
        documentChapterExample.createCriteria().andDocumentIdEqualTo(documentId);
        List<DocumentChapter> documentChapters = documentChapterService.findByExample(documentChapterExample);
        // The chapter array is serialized under "data" and joined with the fields from
        // MessageObject.stringify inside one pair of braces.
        return "{\"data\":" + JSON.toJSONString(documentChapters) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }


    /**
     * 删除章节
     * @param data 包含章节id的请求数据
     * @return
     */
    @RequestMapping(value = "/delete")
    public final String delete(@RequestBody String data){
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
       documentChapterService.delete(id);
        return MessageObject.stringify("0", I18n.getStrings().text("msg_delete_success"));

    }

    /**
     * 去除html标签 样式
     * @param htmlStr
     * @return
     */

    public String delHtmlTags(String htmlStr){
        // Script and style blocks are removed with their content first, then all remaining tags,
        // so "<p>Q1 <b>Sales</b></p><script>x()</script>" becomes "Q1 Sales" after the tag pass.
        String scriptRegex="<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
        String styleRegex="<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
        String htmlRegex="<[^>]+>"; //定义HTML标签的正则表达式
        String spaceRegex = "\\s*|\t|\r|\n";//定义空格回车换行符
        htmlStr = htmlStr.replaceAll(scriptRegex,""); //过滤script标签
        htmlStr = htmlStr.replaceAll(styleRegex,""); //过滤style标签
        htmlStr = htmlStr.replaceAll(htmlRegex,""); //过滤html标签
        // spaceRegex matches every whitespace run, including single spaces between words, so "Q1
        // Sales" ends up as "Q1Sales".
        htmlStr = htmlStr.replaceAll(spaceRegex,""); //过滤空格回车标签
        return htmlStr.trim(); //返回文本字符串
    }

    @RequestMapping(value = "downloadDocument")
    public String downloadDocument(HttpServletRequest request, HttpServletResponse response, @RequestBody String data) throws Exception{
        // The temp folder sits under the classpath root and is made with mkdir, which creates only
        // the last directory of the path.
        File tempDir = new File(ResourceUtils.getURL("classpath:").getPath() + "tempDocument");
        if (!tempDir.exists()) {
            tempDir.mkdir();
            System.out.println("创建成功！");
        }else {
            System.out.println("创建失败！");
        }
        JSONObject req = JSON.parseObject(data);
        String documentId = req.getString("documentId");
        // 查询当前报告
        Document document = documentService.findOne(documentId);
        // 获取当前桌面路径
        FileSystemView fsv = FileSystemView.getFileSystemView();
        File desktopDir = fsv.getHomeDirectory();
        // The check looks for a file named after the report title in the home directory given by
        // FileSystemView, while the PDF below is written to tempDir; if such a file exists, the
        // method returns code -1.
        boolean isExist = checkExist(desktopDir.getAbsolutePath() +"/" + document.getTitle() + ".pdf");
        if (isExist){
            return MessageObject.stringify("-1", "报告已存在！");
        }
        DocumentChapterExample documentChapterExample = new DocumentChapterExample();
        // order_id排序  从小到大
        documentChapterExample.setOrderByClause("order_id asc");
        documentChapterExample.createCriteria().andDocumentIdEqualTo(documentId);
        List<DocumentChapter> documentChapterList = documentChapterService.findByExample(documentChapterExample);
        // remainingChapterList is the same list object, not a copy, so each remove below also
        // shortens documentChapterList and shifts the indexes of the outer loop.
        List<DocumentChapter> remainingChapterList = documentChapterList;
        for(int i  = 0;i < documentChapterList.size();i++){
            DocumentChapter documentChapter = documentChapterList.get(i);
            for (int j = 0; j < remainingChapterList.size(); j++) {
                DocumentChapter candidateChild = remainingChapterList.get(j);
                // Every chapter needs a non-null parentId here, because getParentId is
                // dereferenced on each candidate.
                if (candidateChild.getParentId().equals(documentChapter.getId())) {
                    // 将子章节挂到父章节下
                    documentChapter.children.add(candidateChild);
                    remainingChapterList.remove(j);
                    j--;
                    // The break stops after the first matching child, so each outer pass attaches
                    // at most one child to a chapter.
                    break;
                }
            }
        }
        StringBuilder htmlStr = new StringBuilder();
        String name = "";
        String content = "";
        htmlStr.append("<h1 style='text-align: center;'>"+document.getTitle()+"</h1>\n");
        // Only chapters left at the top level are walked. The root, whose parentId is "0-0-0-0",
        // adds no heading because the title is already the h1, but its children are still written.
        for (DocumentChapter doc:documentChapterList){
            if (!("0-0-0-0").equals(doc.getParentId())){
                name = doc.getName();
                content = doc.getContent();
                htmlStr.append("<h3>"+name+"</h3>\n");
                htmlStr.append((content == null ? "" : content)+"\n");
            }
            // Children are written one level deep, and their own children lists are not visited.
            if (doc.children.size() > 0){
                for (DocumentChapter childChapter:doc.children){
                    name = childChapter.getName();
                    content = childChapter.getContent();
                    htmlStr.append("<h3>"+name+"</h3>\n");
                    htmlStr.append((content == null ? "" : content)+"\n");
                }
            }
        }
        String pdfTempUrl = "";
        File pdfTempFile = new File(tempDir, document.getTitle() + ".pdf");
        // Canonical paths resolve segments such as ".." in the title, so a title that would place
        // the PDF outside tempDir returns -1 before anything is written.
        if (!pdfTempFile.getCanonicalFile().toPath().startsWith(tempDir.getCanonicalFile().toPath())) {
            return MessageObject.stringify("-1", "报告名称无效！");
        }
        try {
            pdfTempUrl = pdfTempFile.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
        XmlWorkerHelperUtil.htmlToPDF(htmlStr.toString(),pdfTempFile.getAbsolutePath());
        try (InputStream in = new FileInputStream(pdfTempUrl)) {
            response.setContentType("application/x-msdownload;");
            response.setHeader("content-type", "application/octet-stream");
            // The UTF-8 bytes of the file name are reread as ISO-8859-1, so each byte becomes one
            // header character and the non-ASCII title bytes pass through unchanged.
            response.setHeader("content-disposition", "attachment;filename=" + new String((document.getTitle() + ".pdf").getBytes("utf-8"), "ISO8859-1"));
            response.setHeader("Content-Length", String.valueOf(new File(pdfTempUrl).length()));
            ServletOutputStream outputStream = response.getOutputStream();
            // The file is copied in 8 KB chunks until read returns -1, and try-with-resources
            // closes the input file even when writing fails.
            byte[] b = new byte[8192];
            int temp = 0;
            while ((temp = in.read(b)) != -1) {
                outputStream.write(b, 0, temp);
            }
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return MessageObject.stringify("-1", "下载报告失败！");
        } catch (IOException e) {
            e.printStackTrace();
            return MessageObject.stringify("-1", "下载报告失败！");
        }
        return MessageObject.stringify("0", "下载报告成功！");
    }


    /**
     * Moves one chapter under its parent. Removing the chapter can shift the parent's position, so
     * the parent is looked up again with indexOf before the child is added. When no chapter's id
     * equals the chapter's parentId, the list is left unchanged.
     */
    private void toDocumentChapterData(DocumentChapter documentChapter,List<DocumentChapter> documentChapterList) {
        int i = 0;
        while (i<documentChapterList.size())
        {
            DocumentChapter doc =documentChapterList.get(i);
            if (doc.getId().equals(documentChapter.getParentId()))
            {
                int removeIndex = documentChapterList.indexOf(documentChapter);
                documentChapterList.remove(removeIndex);
                int addIndex = documentChapterList.indexOf(doc);
                documentChapterList.get(addIndex).children.add(documentChapter);
                break;
            }
            i++;
        }
    }


    // 判断文件是否存在
    public static boolean checkExist(String filepath) throws Exception {

        // Returns file.exists(), so a path that exists as a directory also counts as present.
        File file = new File(filepath);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  将尚未保存的短章节ID替换为32位ID，并同步子章节的parentId
     * @param list
     * @return
     */
    public List<DocumentChapter> changeId(List<DocumentChapter> list){
        for (DocumentChapter data : list) {
            // Ids shorter than 10 characters are treated as client-side placeholders, and one is
            // replaced only when no stored chapter has that id.
            if (data.getId().length() < 10){
                DocumentChapter documentChapter = documentChapterService.findOne(data.getId());
                if (documentChapter == null) {
                    String id = generatingId();
                    // Children are matched on the old id, so their parentId is rewritten before
                    // data.setId replaces it. Children anywhere in the list, before or after the
                    // parent, are updated.
                    for (DocumentChapter childData: list) {
                        if (childData.getParentId().equals(data.getId())){
                            System.out.println("id:"+data.getId());
                            System.out.println("================");
                            System.out.println("parentId:"+childData.getParentId());
                            childData.setParentId(id);
                        }
                    }
                    data.setId(id);
                }
            }
        }
        return list;
    }

    @Test
    public String generatingId() {
        String id = null;
        // Loops until a generated 32-digit id matches no stored chapter, and each attempt costs
        // one findOne lookup.
        while (true) {
            // 生成32位ID
            id = DigitalNumberContext.generate("Key_32DigitGuid");
            // 如果当前对象不存在
            DocumentChapter documentChapter = documentChapterService.findOne(id);
            if (documentChapter == null) {
                break;
            }
        }
        System.out.print("id"+ id);
        return id;
    }

}
