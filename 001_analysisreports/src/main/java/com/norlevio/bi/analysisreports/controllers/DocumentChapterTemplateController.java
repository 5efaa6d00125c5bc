/*
 * Spring REST controller that stores, lists and prunes the chapters of a document template. Save
 * takes the whole chapter list for one template. It first collects the ids already stored for that
 * template and drops from that collection every id sent in the request. It saves the sent chapters
 * whose status is "1" after setting their status to "0", then deletes each stored id that was not
 * sent. If no chapters remain, it deletes the template too. The query endpoints return a "data"
 * field followed by the MessageObject text inside one object literal.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.services.DocumentChapterTemplateService;
import com.norlevio.bi.analysisreports.services.DocumentTemplateService;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Lazy(true)
@RestController
@RequestMapping("/api/bi/analysisreports/documentchaptertemplate")
public class DocumentChapterTemplateController {
    @Autowired
    protected DocumentChapterTemplateService service;
    @Autowired
    protected DocumentTemplateService documentTemplateService;

    @RequestMapping(value = "/fileUpload")
    public final String fileUpload() {
        return null;
    }

    @RequestMapping(value = "/save")
    public final String Save(@RequestBody String data) {
        // The body must be a JSON array of chapters; the template id is read from the first
        // element only, so every element is treated as belonging to that template.
        ArrayList<DocumentChapterTemplate> documentChapterTemplates = JSON.parseObject(data, new TypeReference<ArrayList<DocumentChapterTemplate>>() {
        }, new Feature[0]);
        int listSize = documentChapterTemplates.size();
        // An empty array returns success without reading or changing storage, so it cannot be used
        // to remove all of a template's chapters.
        if (listSize == 0) {
            return MessageObject.stringify("0", I18n.getStrings().text("保存成功"));
        }
//已存储章节的id
        List<String> documentTemplateChapterId = new ArrayList<>();
//获取章节所属模板的id
        String documentTemplateId = documentChapterTemplates.get(0).getDocumentTemplateId();
        // Ids still in this list after the loop below are deleted; for example, stored {a, b, c}
        // and sent {a, c} leaves {b}, and b is deleted.
        List<DocumentChapterTemplate> oldList = service.findByDocumentTemplateId(documentTemplateId);
        for (int i = 0; i < oldList.size(); i++) {
            documentTemplateChapterId.add(i, oldList.get(i).getId());
        }
        // Loaded before the loop so it can be saved again after any chapter is written.
        DocumentTemplate documentTemplate = documentTemplateService.findOne(documentTemplateId);
        boolean flag = false;
        // Chapters whose status is not "1" are kept, because their ids leave the delete list, but
        // they are not saved.
        for (int i = 0; i < listSize; i++) {
            //从集合中清除传入的集合
            documentTemplateChapterId.remove(documentChapterTemplates.get(i).getId());
            //status为1的章节重置为0并保存
            if("1".equals(documentChapterTemplates.get(i).getStatus())){
                documentChapterTemplates.get(i).setStatus("0");
                service.save(documentChapterTemplates.get(i));
                flag = true;
                if ("0-0-0-0".equals(delHtmlTags(documentChapterTemplates.get(i).getParentId()))) {

                }
                documentTemplateChapterId.remove(documentChapterTemplates.get(i));
            }
        }
        //有章节保存时同时保存模板
        if (flag){
            // The template loaded above is saved as loaded; this controller sets none of its
            // fields.
            documentTemplateService.save(documentTemplate);
        }
        //其余的章节删除
        for (int i = 0; i < documentTemplateChapterId.size(); i++) {
            service.delete(documentTemplateChapterId.get(i));

        }
        // Re-read after the deletions; a template with no chapters left is deleted as well.
        List<DocumentChapterTemplate> newList = service.findByDocumentTemplateId(documentTemplateId);
        if(newList.size() == 0){
            documentTemplateService.delete(documentTemplateId);
        }
        return MessageObject.stringify("0", I18n.getStrings().text("保存成功"));
    }

    @RequestMapping(value = "/findbydocumentTemplateId")
    public final String findByDocumentTemplateId(@RequestBody String data) {
        // Expects a body like {"documentTemplateId": "..."}; the chapter list is serialized as the
        // "data" field.
        JSONObject req = JSON.parseObject(data);
        String documentTemplateId = req.getString("documentTemplateId");
        List<DocumentChapterTemplate> list = service.findByDocumentTemplateId(documentTemplateId);
        return "{\"data\":" + JSON.toJSONString(list) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
    }

    @RequestMapping(value = "/findChapterTemplateById")
    public final String findChapterTemplateById(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        DocumentChapterTemplate chapterTemplate = service.findOne(id);
        return "{\"data\":" + JSON.toJSONString(chapterTemplate) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
    }


    @RequestMapping(value = "/create")
    public final String create(@RequestBody String data) {
        // The posted chapter is passed to save with whatever id it carries.
        DocumentChapterTemplate entity = JSON.parseObject(data, DocumentChapterTemplate.class);
        System.out.println("参数：=======" + entity.getId());
        service.save(entity);
        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }

    /**
     * Removes script and style blocks with their contents, then any remaining tags, then
     * whitespace; for example "<p> 0-0-0-0 </p>" becomes " 0-0-0-0 " after the tag step and
     * "0-0-0-0" after the whitespace step. A null argument throws at the first replaceAll.
     */
    private String delHtmlTags(String htmlStr) {
        String scriptRegex = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        String styleRegex = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        String htmlRegex = "<[^>]+>";
        String spaceRegex = "\\s*|\t|\r|\n";

        // 过滤script标签
        htmlStr = htmlStr.replaceAll(scriptRegex, "");
        // 过滤style标签
        htmlStr = htmlStr.replaceAll(styleRegex, "");
        // 过滤html标签
        htmlStr = htmlStr.replaceAll(htmlRegex, "");
        // 过滤空格等
        htmlStr = htmlStr.replaceAll(spaceRegex, "");
        //去除两头空格
        return htmlStr.trim();
    }
}
