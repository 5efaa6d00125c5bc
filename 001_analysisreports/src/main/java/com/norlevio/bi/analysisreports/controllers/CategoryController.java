/*
 * REST endpoints for a category tree in which each category carries a backslash-separated path,
 * categoryIndex. save validates a node and, for new nodes, limits depth to three levels. It
 * derives the node's full path from the parent id sent by the tree view, stores the node, and
 * passes the id and path to the document and template services. delete refuses while any stored
 * path contains the node's path followed by a separator. query pages a flat list filtered by
 * parent or search text, while getDynamicTreeView serialises the status-filtered category index
 * into nested JSON through the recursive getDynamicTreeChildNodesView. Responses are hand-built
 * JSON strings around a message object whose code, not its text, separates success from rejection.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.AnalysisReportsContext;
import com.norlevio.bi.analysisreports.models.Category;
import com.norlevio.bi.analysisreports.models.CategoryExample;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplateExample;
import com.norlevio.bi.analysisreports.services.CategoryService;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.norlevio.bi.analysisreports.services.DocumentTemplateService;
import com.github.pagehelper.PageHelper;
import com.x3platform.categoryindexes.CategoryIndex;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.data.DataQuery;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;
import com.x3platform.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Lazy(true)
@RestController("com.norlevio.bi.analysisreports.controllers.CategoryController")
@RequestMapping("/api/bi/analysisreports/category")
@Component("com.norlevio.bi.analysisreports.controllers.CategoryController")
public class CategoryController {

    /**
     * 类别服务
     */
    protected CategoryService service = AnalysisReportsContext.getInstance().getCategoryService();

    /**
     * Unlike the category service, which is taken from the context when the controller is built,
     * these two are injected by Spring; save and isExist depend on them.
     */
    @Autowired
    DocumentService documentService;

    @Autowired
    DocumentTemplateService documentTemplateService;

    /**
     * 保存应用
     *
     * @param data 业务数据
     * @return 返回保存后的结果
     */
    @RequestMapping("/save")
    public final String save(@RequestBody String data) {

        // The body is read twice: once as the entity to store, and once as raw JSON for parentId,
        // status, parentName and categoryIndex, which drive validation.
        Category entity = JSON.parseObject(data, Category.class);
        JSONObject req = JSON.parseObject(data);

        String parentId = req.getString("parentId");
        String status = req.getString("status");
        String returncode = "0";
        String parentName = req.getString("parentName");
        String categoryIndex = req.getString("categoryIndex");
        // defaultString turns a missing parentId into an empty string, so the split yields one
        // element instead of failing; more than three parts rejects a new node.
        String[] parentIdArr = StringUtils.defaultString(parentId).split("_");
        Category category = service.findOne(entity.getId());
        Date date = new Date();
        // String.valueOf renders a null reference as "null", so this branch means the id is not
        // yet stored. New nodes get a creation date and the depth check; existing ones only get a
        // modification date.
        if("null".equals(String.valueOf(category))){
            if (parentIdArr.length > 3){
                returncode = "-2";
                return MessageObject.stringify(returncode, I18n.getStrings().text("最多只支持三级结构!"));
            }
            entity.setCreatedDate(date);
        }
        else
        {
            entity.setModifiedDate(date);
        }

        // A node whose name equals its parent's name is rejected before anything is saved.
        if(!StringUtil.isNullOrEmpty(parentName) && !StringUtil.isNullOrEmpty(categoryIndex) && parentName.equals(categoryIndex))
        {
            returncode = "-1";
            return MessageObject.stringify(returncode, I18n.getStrings().text("节点名称与父节点名称不能相同!"));
        }

        // Only the literal "false" disables the category; a missing or different status enables
        // it.
        if ("false".equals(status)) {
            entity.setStatus(0);
        } else {
            entity.setStatus(1);
        }
        // 保存当前节点的完整路径
        if (StringUtils.isNotBlank(parentId) && !parentId.equals("类别选择")) {
            // 当前节点的父节点的完整路径
            parentId = parentId.substring(5);
            // After the first five characters are dropped, a separator is appended so the parent
            // path can serve as a prefix.
            parentId = parentId.concat("\\");
            String newCategoryIndex = "";

            // Trace for a new node C whose parent id reads A_B after the five dropped characters:
            // A_B\ becomes A\B\, which splits into A and B (String.split discards the trailing
            // empty part). B then becomes B\C, and the join gives A\B\C. For an existing node, the
            // last segment is replaced by categoryIndex instead.
            if (parentId.contains("_")) {// 节点为三级结构，需要修改分割符
                parentId = parentId.replace("_", "\\");
                // 当前父节点的父节点+_+当前父节点+_
                String[] arr = parentId.split("\\\\");
                int arrLength = arr.length;

                if (!"null".equals(String.valueOf(category))) {
                    arr[arrLength - 1] = categoryIndex;
                } else {
                    String temp = arr[arrLength - 1];
                    arr[arrLength - 1] = temp.concat("\\").concat(categoryIndex);
                }
                // 获取当前节点完整路径
                // 当前父节点的父节点+当前父节点+当前节点
                arrLength = arr.length;
                for (int i = 0; i < arr.length; i++) {
                    if (i < arrLength - 1) {
                        newCategoryIndex = newCategoryIndex.concat(arr[i]).concat("\\");
                    } else {
                        newCategoryIndex = newCategoryIndex.concat(arr[i]);
                    }
                }

            } else {
                // 当前父节点
                newCategoryIndex = parentId.concat(entity.getCategoryIndex());

            }
            // Either way, the derived path replaces the categoryIndex sent in the body; a
            // single-segment parent A plus C gives A\C.
            entity.setCategoryIndex(newCategoryIndex);
        }
        // 无父节点时，节点名称不能与父节点名称相同
        else if(entity.getCategoryIndex().contains("\\")) {
            // With no parent selected but a multi-segment path given, equal first and second
            // segments such as A\A are rejected.
            String[] parts = entity.getCategoryIndex().split("\\\\");
            if(parts[0].equals(parts[1]))
            {
                returncode = "-1";
                return MessageObject.stringify(returncode, I18n.getStrings().text("节点名称与父节点名称不能相同!"));
            }
        }
        // The row is saved first, and then the same id and final path go to both updateCategory
        // calls.
        service.save(entity);
        // 关联更改文件表中中类别id和类别路径
        documentService.updateCategory(entity.getId(), entity.getCategoryIndex());
        // 关联更改文档模板表中中类别id和类别路径
        documentTemplateService.updateCategory(entity.getId(), entity.getCategoryIndex());


        // returncode is still "0" here, because every rejecting branch has already returned.
        return MessageObject.stringify(returncode, I18n.getStrings().text("msg_save_success"));
    }

    /**
     * 删除应用
     *
     * @param data 业务数据
     * @return 返回删除应用后的结果
     */
    @RequestMapping("/delete")
    public final String delete(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);

        String id = req.getString("id");
        Category category = service.findOne(id);
        int count = -1;
        String returnCode = "0";
        // An unknown id returns -1 without querying for children or deleting.
        if (category == null) {
            return MessageObject.stringify("-1", I18n.getStrings().text("类别不存在!"));
        }
        String categoryIndex = category.getCategoryIndex();
        List<Category> list = new ArrayList<Category>();
        // The child pattern is the node's path with each segment followed by a doubled backslash
        // (the escaped separator in the LIKE pattern), wrapped in %. For A\B it is %A\\B\\%, and
        // for a root A it is %A\\%.
        if (categoryIndex.contains("\\")) {
            String[] parts = categoryIndex.split("\\\\");
            String categoryIndex1 = parts[0];
            categoryIndex1 = categoryIndex1.concat("\\\\");
            String categoryIndex2 = parts[1];
            String categoryIndex3 = null;
            if (parts.length > 2) {
                categoryIndex3 = parts[2];
                categoryIndex2 = categoryIndex2.concat("\\\\");
                categoryIndex3 = categoryIndex3.concat("\\\\");
            } else {
                categoryIndex2 = categoryIndex2.concat("\\\\");
            }
            if (StringUtil.isNullOrEmpty(categoryIndex3)) {
                list = service.findByCategoryIndex("%" + categoryIndex1 + categoryIndex2 + "%");
            } else {
                list = service.findByCategoryIndex("%" + categoryIndex1 + categoryIndex2 + categoryIndex3 + "%");
            }

        } else {
            list = service.findByCategoryIndex("%" + categoryIndex + "\\\\" + "%");
        }
        // Any match keeps the node and reports -1, and a delete count of 0 also reports -1; the
        // message text is the same success text in every case.
        if (list.size() > 0) {
            returnCode = "-1";
        } else if (list.size() == 0) {
            count = service.delete(id);
        }
        if (count == 0) {
            returnCode = "-1";
        }
        System.out.print(count);
        return MessageObject.stringify(returnCode, I18n.getStrings().text("msg_delete_success"));
    }

    /**
     * 获取应用
     *
     * @param data 业务数据
     * @return 返回应用
     */
    @RequestMapping("/findOne")
    public final String findOne(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);

        String id = req.getString("id");

        // An unknown id serialises as null inside data, still with code 0.
        Category entity = service.findOne(id);

        return "{\"data\":" + JSON.toJSONString(entity) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 判断是否能否删除应用
     *
     * @param data 业务数据
     * @return 返回是否能删除应用的结果
     */
    @RequestMapping("/isExist")
    public final String isExist(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        int i = -1;
        int j = -1;
        DocumentExample documentExample = new DocumentExample();
        // Documents and templates filed under the id are counted; code 0 comes back only when both
        // counts are zero, and -1 otherwise.
        documentExample.or().andCategoryIdEqualTo(id);
        DocumentTemplateExample documentTemplateExample = new DocumentTemplateExample();
        documentTemplateExample.or().andCategoryIdEqualTo(id);
        List<Document> documents = documentService.find(documentExample);
        List<DocumentTemplate> documentTemplates = documentTemplateService.find(documentTemplateExample);

        i = documents.size();
        j = documentTemplates.size();
        String returnCode = "-1";
        if (i == 0 && j == 0) {
            returnCode = "0";
        }
        return "{" + MessageObject.stringify(returnCode, I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 查询应用
     *
     * @param data 业务数据
     * @return 返回查询应用的结果
     */
    @RequestMapping("/query")
    public final String query(@RequestBody String data) {
        // 解析JSON中的数据
        JSONObject req = JSON.parseObject(data);
        List<Category> list = new ArrayList<Category>();
        // 获取分页对象
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        // 获取查询对象
        DataQuery query = DataQuery.create(req.getString("query"));
        // 获取父节点
        String parentIdText = query.getWhere().getOrDefault("parent_id", "").toString();
        // 获取搜索框中的文本
        String searchText = query.getWhere().getOrDefault("search_text", "").toString();
        CategoryExample categoryExample = new CategoryExample();
        CategoryExample.Criteria criteria = categoryExample.createCriteria();
        // PageHelper pages the next query run on this thread, so it must stay just before the
        // service calls below; getTotal later reads the total from the paged list.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        categoryExample.setOrderByClause("order_id,created_date");
        if (StringUtils.isNotBlank(parentIdText)) {
            System.out.println("parentId");
            // The value "0" runs the same unfiltered query as the final no-filter branch.
            if ("0".equals(parentIdText)) {// 查询根级节点
                categoryExample.or();
                list = service.findAllByExample(categoryExample);
            } else {
                // Trace for a value whose text after its first four characters is _A_B: newName
                // becomes A_B and name becomes A\B. Because an underscore remains, and
                // replaceFirst turns each backslash pair in a replacement into one, categoryName
                // becomes A\\B%, categoryIndexName A\\\\B and newName A\\B. For a single-level A,
                // categoryName and categoryIndexName are both A%.
                String newName = parentIdText.substring(4);
                newName = newName.replaceFirst("_", "");
                String name = newName.replaceAll("_", "\\\\");

                String categoryName = name.concat("%");
                String categoryIndexName = name.concat("%");
                if (newName.contains("_")) {
                    categoryName = newName.replaceFirst("_", "\\\\\\\\");// sql语句特殊处理
                    categoryName = categoryName.concat("%");
                    categoryIndexName = newName.replaceFirst("_", "\\\\\\\\\\\\\\\\");
                    newName = newName.replaceFirst("_", "\\\\\\\\");
                }
                // A further underscore, from a third level, is converted in newName only.
                if (newName.contains("_")) {
                    newName = newName.replaceFirst("_", "\\\\\\\\");
                }
                list = service.getDataList(newName, categoryName, categoryIndexName);

            }
        } else if (StringUtils.isNotBlank(searchText)) {
            System.out.println("search_text");
            // The search text may match anywhere in the path.
            criteria.andCategoryIndexLike("%" + searchText + "%");
            list = service.findAllByExample(categoryExample);
        } else {
            System.out.println("nothing");
            categoryExample.or();
            list = service.findAllByExample(categoryExample);
        }
        // 赋值分页里面的属性
        paging.setTotal(DataPagingUtil.getTotal(list));
        // 返回查询出来的数据及相关的分页信息
        return "{\"data\":" + JSON.toJSONString(list) + ",\"paging\":" + JSON.toJSONString(paging) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    @RequestMapping("/getDynamicTreeView")
    public final String getDynamicTreeView(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);

        DataQuery.create(req.toJSONString());

        /** 当前动态树视图的编号 */
        String tree = req.getString("tree");

        /** 当前父节点的编号 */
        String parentId = req.getString("parentId");

        /** 动态树菜单根节点编号 */
        String treeViewRootTreeNodeId = req.getString("treeViewRootTreeNodeId");

        /** 状态（1:启用;0:禁用） */
        int status = req.getIntValue("status");

        // Requests of type category always use status 1, overriding the status that was sent.
        String type = req.getString("type");
        if ("category".equals(type)) {
            status = 1;
        }

        // 返回的信息内容
        StringBuilder outString = new StringBuilder();

        // 构建分类索引
        CategoryIndex index = service.fetchCategoryIndex(status);

        // 返回格式化对象
        outString.append("{\"data\":");
        // Request values are escaped with toSafeJson before being embedded in the hand-built JSON.
        outString.append("{\"tree\":\"" + StringUtil.toSafeJson(tree) + "\",");
        outString.append("\"parentId\":\"" + StringUtil.toSafeJson(parentId) + "\",");
        outString.append("\"childNodes\":[");

        // The request's parentId is passed on, so a blank one renders the whole tree and a set one
        // renders only that node's children.
        outString.append(getDynamicTreeChildNodesView(treeViewRootTreeNodeId, parentId, index));

        outString.append("]},"
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}");

        return outString.toString();
    }

    public String getDynamicTreeChildNodesView(String treeViewRootTreeNodeId, String parentId, CategoryIndex index) {
        // 返回的信息内容
        StringBuilder outString = new StringBuilder();

        // 查询节点
        for (CategoryIndex item : index.getChildNodes()) {
            // A blank parentId renders every item at this level together with its full subtree.
            if (StringUtil.isNullOrEmpty(parentId)) {
                // 返回格式化对象
                outString.append("{");
                // Nodes directly under the tree-view root report parentId "0", so the client
                // treats them as top level.
                outString.append("\"id\":\"" + StringUtil.toSafeJson(item.getValue()) + "\",");
                // 如果上一级类别为根节点，则赋值为“0”，否则不变
                outString.append("\"parentId\":\"" + StringUtil.toSafeJson(treeViewRootTreeNodeId.equals(item.getParent().getValue()) ? "0" : item.getParent().getValue()) + "\",");
                outString.append("\"name\":\"" + StringUtil.toSafeJson(item.getText()) + "\",");

                // Leaves carry their category id and path, looked up by dropping the node value's
                // first five characters and turning underscores into backslashes; a remainder of
                // A_B gives A\B.
                if (!item.getHasChildren()) {
                    // 叶子节点附带类别编号和类别路径
                    String categoryIndex = item.getValue().substring(5).replace('_', '\\');
                    Category category = service.findOneByCategoryIndex(categoryIndex);

                    outString.append("\"data\":{" + "\"treeNodeId\":\"" + category.getId() + "\","
                            + "\"treeNodeName\":\"" + StringUtil.toSafeJson(category.getCategoryIndex()) + "\"},");

                }
                outString.append("\"target\":\"_self\",");
                outString.append("\"hasChildren\":\"" + item.getHasChildren() + "\",");

                // Recursion fills childNodes with the children's objects, each ending in a comma.
                outString.append("\"childNodes\":[");

                if (item.getHasChildren()) {
                    outString.append(getDynamicTreeChildNodesView(treeViewRootTreeNodeId, parentId, item));
                }

                outString.append("]");
                outString.append("},");
            } else {
                // Only items at this level are compared, and non-matching ones are not descended,
                // so a set parentId must name a direct child of the given index. A matching leaf
                // stops the loop with nothing emitted; a matching branch emits its children with a
                // null parentId, which means full subtrees.
                if (item.getValue().equals(parentId)) {
                    // 如果为叶子节点，则结束查询
                    if (!item.getHasChildren()) {
                        break;
                    } else {
                        if (item.getHasChildren()) {
                            outString.append(getDynamicTreeChildNodesView(treeViewRootTreeNodeId, null, item));
                        }
                    }
                }
            }
        }

        // The last object's trailing comma is removed so the list stays valid inside the
        // surrounding JSON array.
        if (outString.length() > 1 && StringUtil.substring(outString.toString(), outString.length() - 1, 1).equals(",")) {
            outString = outString.deleteCharAt(outString.length() - 1);
        }

        return outString.toString();
    }
}
