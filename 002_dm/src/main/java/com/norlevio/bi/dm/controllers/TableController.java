/*
 * Exposes REST endpoints for managing data tables, their field metadata, and the rows stored in
 * them. Each handler parses the raw JSON request body with fastjson and delegates to the injected
 * table, field, view, view-expression and data-source services. Replies come back in one of two
 * forms: wrapped by AppHelper, or as JSON strings assembled by hand around a
 * MessageObject.stringify fragment, where code "0" means success and "1" means failure. Deleting a
 * table first checks that no view or view join expression refers to it. The two paged queries call
 * PageHelper.startPage immediately before their service query.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;
import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.TableMetaDataExample;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExample;
import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;
import com.norlevio.bi.dm.models.ViewMetaData;
import com.norlevio.bi.dm.models.ViewMetaDataExample;
import com.norlevio.bi.dm.services.DataSourceService;
import com.norlevio.bi.dm.services.TableMetaDataService;
import com.norlevio.bi.dm.services.TableService;
import com.norlevio.bi.dm.services.ViewExprService;
import com.norlevio.bi.dm.services.ViewMetaDataService;
import com.norlevio.bi.dm.services.ViewService;
import com.norlevio.bi.dm.utils.AppHelper;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/***
 *@Description 数据表配置控制器
 */
@RestController
@RequestMapping("/api/bi/dm/tableConfig")
public class TableController {

    /**
     * 数据源服务
     */
    @Autowired
    private DataSourceService dataSourceService;

    /**
     * 数据表服务
     */
    @Autowired
    private TableService tableService;
    /**
     * 数据表字段服务
     */
    @Autowired
    private TableMetaDataService tableMetaDataService;
    /**
     * Used by delete to find views whose primary object is the table, and by findOne as the
     * fallback lookup when no table has the id.
     */
    @Autowired
    private ViewService viewService;
    @Autowired
    private ViewMetaDataService viewMetaDataService;
    /**
     * Used by delete to find view join expressions that reference the table being removed.
     */
    @Autowired
    private ViewExprService viewExprService;

    /**
     * Only save writes to this logger; the other handlers either return an error fragment or let
     * the exception propagate.
     */
    Logger logger = LoggerFactory.getLogger(TableController.class);


    /**
     * 获取数据源所有表字段
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/getTableInfo")
    public Object getTableInfo(@RequestBody String data) {
        // The whole parsed body goes to the service unchanged as its query parameters. Any
        // exception is turned into error code 1 instead of being propagated.
        Map<String, Object> map = (Map<String, Object>)JSON.parse(data);
        List<Map> reply = null;
        try {
            reply = tableService.getTableInfo(map);
        } catch (Exception e) {
            e.printStackTrace();
            return AppHelper.onError(1, "查询失败!");
        }
        return AppHelper.onSuccess(reply);
    }

    /**
     * 获取当前数据源所有表名称
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/getAllTable")
    public Object getAllTable(@RequestBody String data) {
        // Same pattern as getTableInfo: the parsed body is the service's parameter map, and a
        // failure becomes error code 1.
        Map<String, String> map = (Map<String, String>)JSON.parse(data);
        List<Map> reply = null;
        try {
            reply = tableService.getAllTable(map);
        } catch (Exception e) {
            e.printStackTrace();
            return AppHelper.onError(1, "查询失败!");
        }
        return AppHelper.onSuccess(reply);
    }

    /**
     * 数据表的新增/编辑
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/save")
    public final Object save(@RequestBody String data) {
        // Holds the JSON reply text, either returned by the service or built here on failure.
        String isSuccess = "";
        Map<String, Object> map = (Map<String, Object>)JSON.parse(data);
        Map<String, Object> tableParams = (Map<String, Object>)map.get("table");
        String editType = (String)map.get("editType");
        // Serialises the "table" sub-map back to JSON text and binds that text onto a Table
        // entity, so the request's keys must match Table's property names.
        Table tableEntity = JSON.parseObject(JSON.toJSONString(tableParams), Table.class);
        List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("tableMetaData");
        // The duplicate check runs only when adding. A table with the same name in the same data
        // source blocks the save, while edits skip the check so a record keeps its own name.
        if ("add".equals(editType)) {//新增保存的验证
            TableExample tableExample = new TableExample();
            TableExample.Criteria criteria = tableExample.createCriteria();
            criteria.andDataTableNameEqualTo(tableEntity.getDataTableName());
            criteria.andDatasourceIdEqualTo(tableEntity.getDatasourceId());
            List<Table> tableList = tableService.findAll(tableExample);
            if (tableList.size() > 0) {
                // The braces turn the stringify fragment into a complete JSON object. Code "1"
                // marks a failure.
                isSuccess = "{" + MessageObject.stringify("1", "数据表已经存在,操作失败!", true) + "}";
                return isSuccess;
            }
        }
        try {

            // 构建主键，处理多个字段的主键用|分隔字符串
            StringBuffer sbf = new StringBuffer();
            // Only rows whose isPrimarykey value equals the string "true" count. For example, rows
            // id(true), code(true), name(false) build "id|code|", and the trailing pipe is trimmed
            // to "id|code".
            for (Map<String, Object> oMap : list) {
                boolean primaryKey = "true".equals(oMap.get("isPrimarykey"));
                if (primaryKey) {
                    sbf.append(oMap.get("fieldName")).append("|");
                }
            }
            // If no field is flagged, the primary key bound from the request is left as it is.
            if (sbf.length() > 0) {
                String subStr = sbf.substring(0, sbf.length() - 1);
                tableEntity.setDataTablePrimaryKey(subStr);
            }

            isSuccess = tableService.save(tableEntity, list, editType);
        } catch (Exception e) {
            // Only the exception message is logged. The caller receives a generic save failure
            // with code 1.
            logger.error(e.getMessage());
            isSuccess = "{" + MessageObject.stringify("1", "保存失败!", true) + "}";
        }
        return isSuccess;
    }

    /**
     * 数据表的删除
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/delete")
    public final Object delete(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // This default success reply is handed to the service, which decides what is finally
        // returned.
        String str = "{" + MessageObject.stringify("0", "删除成功!", true) + "}";

        // The "id" field carries nested JSON text. Its inner "id" is read for the reference
        // checks, while the raw nested text is passed to the service unchanged.
        String idAndName = req.getString("id");
        req = JSON.parseObject(idAndName);
        ViewExample viewExample = new ViewExample();
        ViewExample.Criteria criteria = viewExample.createCriteria();
        // A table that is the primary object of any view cannot be deleted.
        criteria.andPrimaryObjectIdEqualTo(req.getString("id"));
        List<View> viewList = viewService.findAll(viewExample);
        if (viewList.size() > 0) {
            str = "{" + MessageObject.stringify("1", "所属表与基础视图存在关联,不能进行删除!", true) + "}";
            return str;
        }
        //判断是否被基础视图的关联表达式引用
        ViewExprExample viewExprExample = new ViewExprExample();
        ViewExprExample.Criteria viewExprExampleCriteria = viewExprExample.createCriteria();
        // Deletion is also refused if any view expression joins to this table.
        viewExprExampleCriteria.andJoinObjectIdEqualTo(req.getString("id"));
        List<ViewExpr> viewExprList = viewExprService.findAll(viewExprExample);
        if (viewExprList.size() > 0) {
            str = "{" + MessageObject.stringify("1", "所属表与基础视图存在关联,不能进行删除!", true) + "}";
            return str;
        }
        return tableService.delete(idAndName, str);
    }

    /**
     * 数据表的修改
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/update")
    public final Object update(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // The whole request object is handed to the service, and the reply is always the success
        // message because nothing here checks the outcome.
        tableService.update(req);
        System.out.print("----------" + req);
        return "{" + MessageObject.stringify("0", "修改成功!", true) + "}";
    }

    /**
     * 数据表结构的删除
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/deleteMeta")
    public final Object deleteMeta(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        // The same id is removed through both the table-field and view-field services, so one call
        // covers a field of either kind. An exception from either call yields code 1.
        try {
            tableMetaDataService.delete(id);
            viewMetaDataService.delete(id);
        } catch (Exception e) {
            return "{" + MessageObject.stringify("1", "删除失败!", true) + "}";
        }
        return "{" + MessageObject.stringify("0", "删除成功!", true) + "}";
    }

    /**
     * 数据表结构的查询
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryMeta")
    public final String findOne(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String tableId = req.getString("id");

        //根据id查询表
        Table entity = tableService.findOne(tableId);
        // The id is looked up first as a table and then as a view; an error is returned only when
        // neither exists.
        View view = null;
        if (null == entity) {
            //根据id查询视图
            view = viewService.findOne(tableId);
            if (null == view) {
                return "{" + MessageObject.stringify("1", "数据表或视图不存在!", true) + "}";
            }
        }
        //根据数据表/视图存储的数据源id查询数据源
        DataSource dataSource = dataSourceService.findOne(entity == null ? view.getDatasourceId() : entity.getDatasourceId());
        //根据id查询表字段信息
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria criteria = tableMetaDataExample.createCriteria();
        criteria.andTableIdEqualTo(tableId);
        // Fields are returned sorted by the order_id column, so they appear in their stored order.
        tableMetaDataExample.setOrderByClause("order_id");
        List<TableMetaData> listMetaData = tableMetaDataService.findAll(tableMetaDataExample);
        List<ViewMetaData> viewMetaDataList = null;
        // With no table fields, view fields for the same id are returned instead. This covers
        // views, and also tables that have no fields yet, in which case "data" is the table
        // itself.
        if (null == listMetaData || listMetaData.size() == 0) {
            ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
            ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
            viewMetaDataExampleCriteria.andViewIdEqualTo(tableId);
            viewMetaDataList = viewMetaDataService.findAll(viewMetaDataExample);
            // The reply is assembled by string concatenation: data, metaData, the data source type
            // as sourceType, then the localized success fragment.
            return "{\"data\":" + JSON.toJSONString(entity == null ? view : entity) + ",\"metaData\":" + JSON.toJSONString(viewMetaDataList) + ",\"sourceType\":" + JSON.toJSONString(dataSource.getType()) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
        }
        return "{\"data\":" + JSON.toJSONString(entity) + ",\"metaData\":" + JSON.toJSONString(listMetaData) + ",\"sourceType\":" + JSON.toJSONString(dataSource.getType()) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 按条件分页查询数据表
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/query")
    public final String query(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // The paging settings arrive as JSON text under "paging" and are parsed by DataPagingUtil.
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        String datasourceId = req.getString("datasourceId");
        String name = "";
        String description = "";
        String creator = "";
        String startValue = "";
        String endValue = "";
        String datasourceName = "";
        // Filters are read from the key "filedValue", spelled exactly so. Name, description and
        // creator are trimmed, while the date bounds and the data source name are used as sent.
        Map<String, String> value = (Map<String, String>)req.get("filedValue");
        if (null != value) {
            name = value.get("name") == null ? "" : value.get("name").trim();
            description = value.get("description") == null ? "" : value.get("description").trim();
            creator = value.get("createdBy") == null ? "" : value.get("createdBy").trim();
            startValue = value.get("startValue");
            endValue = value.get("endValue");
            datasourceName = value.get("datasourceName");
        }
        // PageHelper paginates the next query run on this thread, so only map building may come
        // between this call and findAll.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        Map<String, String> mapParams = new HashMap<>();
        if (StringUtils.isNotBlank(name)) {
            mapParams.put("name", name);
        }
        if (StringUtils.isNotBlank(description)) {
            mapParams.put("description", description);
        }
        if (StringUtils.isNotBlank(creator)) {
            mapParams.put("createdBy", creator);
        }
        // The date range applies only when both bounds are present; a one-sided range is ignored.
        if (StringUtils.isNotBlank(startValue) && StringUtils.isNotBlank(endValue)) {
            mapParams.put("startValue", startValue);
            mapParams.put("endValue", endValue);
        }
        // Blank values are never put into the map, so the service sees only the filters that were
        // actually given.
        if (StringUtils.isNotBlank(datasourceId)) {
            mapParams.put("datasourceId", datasourceId);
        }

        if (StringUtils.isNotBlank(datasourceName)) {
            mapParams.put("datasourceName", datasourceName);
        }

        List<Table> list = tableService.findAll(mapParams);
        // The total row count is taken from the paged result list, not from a separate count
        // query.
        paging.setTotal(DataPagingUtil.getTotal(list));
        return "{\"data\":" + JSON.toJSONString(list) + ",\"paging\":" + JSON.toJSONString(paging) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 根据数据源ID取得有效的数据表
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryByDataSouceId")
    public final String queryByDataSouceId(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        String dataSourceId = req.getString("id");
        TableExample tableExample = new TableExample();
        TableExample.Criteria criteria = tableExample.createCriteria();
        criteria.andDatasourceIdEqualTo(dataSourceId);
        // Only tables with status 1 are listed for the data source.
        criteria.andStatusEqualTo(1);
        // Placed right before findAll so that this query is the one paginated.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<Table> tableList = tableService.findAll(tableExample);
        paging.setTotal(DataPagingUtil.getTotal(tableList));
        return "{\"data\":" + JSON.toJSONString(tableList) + ",\"paging\":" + JSON.toJSONString(paging) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 查询表数据
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryTableData")
    public final String queryTableData(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // All values, including page and pageSize, are passed as strings; parsing and the paged
        // data query happen in the service.
        String id = req.getString("id");
        String searchParams = req.getString("searchParams");
        String page = req.getString("page");
        String pageSize = req.getString("pageSize");
        return tableService.findAllData(id, searchParams, page, pageSize);
    }


    /**
     * 导入Excel数据
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/importExcel")
    public final String importExcel(@RequestBody String data) {
        Map<String, Object> map = (Map<String, Object>)JSON.parse(data);
        String id = (String)map.get("id");
        // The rows arrive under "data" as a list of maps and are imported into the table
        // identified by "id".
        List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("data");
        return tableService.importExcel(list, id);
    }

    /**
     * 表的数据保存
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/saveTableData")
    public final String saveTableData(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String tableId = req.getString("tableId");
        String id = req.getString("id");
        // getBoolean yields null when "isNewAdd" is absent, and null is passed on to the service
        // as it is.
        Boolean isNewAdd = req.getBoolean("isNewAdd");
        JSONArray array = req.getJSONArray("data");
        return tableService.saveTableData(tableId, array, id, isNewAdd);
    }


    /**
     * 删除表中的数据
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/deleteTableData")
    public final String deleteTableData(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);

        String tableId = req.getString("tableId");
        // The record to delete is forwarded as raw JSON text for the service to interpret.
        String record = req.getString("record");
        return tableService.deleteData(tableId, record);
    }
}
