/*
 * REST controller for document templates, covering saving, deleting, paged listing of templates
 * with status 1, two ways of duplicating a template with its chapters, and single-field updates.
 * copy saves the template through saveC, which returns the stored id. It then walks the chapter
 * tree from the root parent marker "0-0-0-0", and the recursive toJson gives each chapter a new id
 * and hangs its children under that id. create instead saves a status-0 copy under a generated id,
 * copies only the root chapter, and returns the old chapter list to the client. saveCategory and
 * saveTitle build a fresh entity holding only the id and the changed fields, then pass it to save.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.models.DocumentChapterTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.services.DocumentChapterTemplateService;
import com.norlevio.bi.analysisreports.services.DocumentTemplateService;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.data.DataQuery;
import com.x3platform.digitalnumber.DigitalNumberContext;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Lazy(true)
@RestController
@RequestMapping("/api/bi/analysisreports/documentTemplate")
public class DocumentTemplateController {
    @Autowired
    protected DocumentTemplateService service;
    @Autowired
    protected DocumentChapterTemplateService documentChapterTemplateService;

    @RequestMapping(value = "/save")
    public final String Save(@RequestBody String data) {

        DocumentTemplate entity = JSON.parseObject(data, DocumentTemplate.class);
        System.out.print(entity.getId());
        System.out.print(entity.getTitle());
        // saveC returns the id the template was stored under; here it is only printed.
        String savedId = service.saveC(entity);
        System.out.print("=========" + savedId);
        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }

    @RequestMapping(value = "/delete")
    public final String Delete(@RequestBody String data) {
        System.out.println("data:=====" + data);
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        int count = -1;
        String returnCode = "0";
        // A count of 0 turns the return code into "-1"; the message text is the delete-success
        // text either way.
        count = service.delete(id);
        documentChapterTemplateService.delete(id);
        if (count == 0) {
            returnCode = "-1";
        }
        System.out.print(count);
        return MessageObject.stringify(returnCode, I18n.getStrings().text("msg_delete_success"));
    }

    @RequestMapping(value = "/findAll")
    public final String findAll(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        DataQuery query = DataQuery.create(req.getString("query"));
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        //只查询status为1的模板
        query.getWhere().put("status", 1);
        // PageHelper pages the next query run on this thread, so nothing may query between this
        // call and findAll; getTotal then reads the total from the returned list.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<DocumentTemplate> list = service.findAll(query);
        paging.setTotal(DataPagingUtil.getTotal(list));
        return "{\"data\":" + JSON.toJSONString(list) + "," +
                "\"paging\":" + JSON.toJSONString(paging) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";

    }

    @RequestMapping(value = "create")
    public final String create(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        // A missing template makes findOne's result null, and setStatus then throws.
        DocumentTemplate template = service.findOne(id);
        // The copy gets status 0, so findAll, which lists only status 1, does not show it.
        template.setStatus(0);
        //生成id
        String documentTemplateId = DigitalNumberContext.generate("Key_Guid");
        template.setId(documentTemplateId);

        // Fetched with the old id, before the old template's object is saved under the new id.
        List<DocumentChapterTemplate> documentChapterTemplateList = documentChapterTemplateService.findByDocumentTemplateId(id);
        DocumentChapterTemplate documentChapterTemplate = new DocumentChapterTemplate();
        //保存新模板
        service.saveC(template);
        for (DocumentChapterTemplate chapterTemplate : documentChapterTemplateList) {
            System.out.print("=========" + chapterTemplate.getParentId());
            // Only the first chapter whose parent is the root marker is copied. That same list
            // object is changed in place, so the returned list carries its new id and template id.
            // A chapter with a null parentId throws here.
            if (chapterTemplate.getParentId().equals("0-0-0-0")) {
                documentChapterTemplate = chapterTemplate;
                //关联新模板并生成新的章节id
                documentChapterTemplate.setDocumentTemplateId(documentTemplateId);
                documentChapterTemplate.setId(DigitalNumberContext.generate("Key_Guid"));
                documentChapterTemplateService.save(documentChapterTemplate);
                break;
            }

        }
        if (!documentChapterTemplateList.isEmpty()) {
            // Puts the copied root at index 0; when no root was found, this is the blank chapter
            // created above.
            documentChapterTemplateList.set(0,documentChapterTemplate);
        }
        return "{\"dataList\":" + JSON.toJSONString(documentChapterTemplateList) + "," +
                "\"template\":" + JSON.toJSONString(template) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
    }

    @RequestMapping(value = "copy")
    public final String copy(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        String documentTemplateId = null;
        DocumentTemplate entity = service.findOne(id);
        // saveC receives an empty id, and the id it returns is used as the copy's template id for
        // its chapters.
        entity.setId("");
        System.out.print("=================" + entity.getId());
        documentTemplateId = service.saveC(entity);
        List<DocumentChapterTemplate> documentChapterTemplateList = documentChapterTemplateService.findByDocumentTemplateId(id);
        for (DocumentChapterTemplate chapterTemplate : documentChapterTemplateList) {
            System.out.print("===================:" + chapterTemplate.getName());
        }
        // The old and new root markers are the same because top-level chapters keep "0-0-0-0" as
        // their parent in the copy.
        toJson(documentChapterTemplateList, "0-0-0-0", "0-0-0-0", documentTemplateId);

        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }

    /**
     * Copies the chapter tree depth first. Each chapter's old id is kept before it is replaced, so
     * its children can still be matched. For example, root A with child B: A gets new id X and is
     * saved, then the recursion with (A, X) gives B a new id Y with parent X. Chapters are changed
     * in place, and the returned object is always empty.
     */
    public final JSONObject toJson(List<DocumentChapterTemplate> data, String oldParentId, String newParentId, String documentTemplateId) {
        JSONObject json = new JSONObject();
        //递归复制章节，生成新id并挂到新的父章节下
        for (DocumentChapterTemplate chapterTemplate : data) {
            if (chapterTemplate.getParentId().equals(oldParentId)) {
                String parentId = chapterTemplate.getId();
                DocumentChapterTemplate entity = chapterTemplate;
                String id = DigitalNumberContext.generate("Key_Guid");
                entity.setId(id);
                entity.setParentId(newParentId);
                entity.setDocumentTemplateId(documentTemplateId);
                documentChapterTemplateService.saveC(entity);
                System.out.print("a.getId:=====" + chapterTemplate.getId());
                toJson(data, parentId, id, documentTemplateId);
            }
        }
        return json;
    }

    @RequestMapping(value = "findDocumentTemplateById")
    public final String findDocumentTemplateById(@RequestBody String data) {
        JSONObject object = JSON.parseObject(data);
        String id = object.getString("id");
        DocumentTemplate documentTemplate = service.findOne(id);
        return "{\"data\":" + JSON.toJSONString(documentTemplate) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
    }

    @RequestMapping(value = "saveCategory")
    public final String saveCategory(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // Only id, categoryIndex and categoryId are set; all other fields of the entity passed to
        // save keep their defaults. The reply uses the query-success text.
        DocumentTemplate entity = new DocumentTemplate();
        String id = req.getString("id");
        String categoryIndex = req.getString("categoryIndex");
        String categoryId = req.getString("categoryId");
        entity.setId(id);
        entity.setCategoryIndex(categoryIndex);
        entity.setCategoryId(categoryId);
        service.save(entity);
        return "{" + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) +
                "}";
    }

    @RequestMapping(value = "saveTitle")
    public final String saveTitle(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // Only id and title are set before save; other fields keep the defaults of a new entity.
        DocumentTemplate entity = new DocumentTemplate();
        String id = req.getString("id");
        String title = req.getString("title");
        entity.setId(id);
        entity.setTitle(title);
        service.save(entity);
        return MessageObject.stringify("0", I18n.getStrings().text("msg_save_success"));
    }
}
