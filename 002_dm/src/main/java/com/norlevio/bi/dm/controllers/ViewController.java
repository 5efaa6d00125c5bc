/*
 * Serves the view-configuration REST endpoints under /api/bi/dm/viewConfig, where a view is built
 * over a primary table or view joined to another table or view. Each handler parses the raw
 * request body with fastjson and delegates to the injected services. It then builds its JSON reply
 * by string concatenation, with the MessageObject status fragment spliced in as the object's last
 * members. Paged handlers call PageHelper.startPage just before the service query it should limit,
 * since PageHelper applies a page to the next MyBatis query started on the same thread. The
 * controller keeps no state of its own beyond the services.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.Table;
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
import com.norlevio.bi.dm.utils.DateUtil;
import com.norlevio.bi.dm.vo.MetaDataVo;
import com.norlevio.bi.dm.vo.TableAndViewVo;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 控制器
 */
@RestController
@RequestMapping("/api/bi/dm/viewConfig")
public class ViewController {
    /**
     * Services injected by Spring; every handler reaches storage and the view's data source only
     * through these.
     */
    @Autowired
    private ViewService viewService;
    @Autowired
    private ViewExprService viewExprService;
    @Autowired
    private TableService tableService;
    @Autowired
    private TableMetaDataService tableMetaDataService;
    @Autowired
    private ViewMetaDataService viewMetaDataService;
    @Autowired
    private DataSourceService dataSourceService;

    /**
     * 保存方法
     * {viewData:{},condition:[{},...],editMeta:[{},...],operType:"..."}
     *
     * @param data 保存参数数据
     * @return 结果
     */
    @RequestMapping(value = "/save")
    public final Object save(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        // viewData, condition and editMeta are read back as JSON text and parsed again, so each
        // may arrive as a nested object or array; a missing key gives null text and so a null
        // result.
        JSONObject viewData = JSON.parseObject(req.getString("viewData"));
        JSONArray condition = JSON.parseArray(req.getString("condition"));
        JSONArray editMeta = JSON.parseArray(req.getString("editMeta"));
        String operType = req.getString("operType");
        // Without viewData the handler returns a null body, with no status message and no service
        // call.
        if (null == viewData) {
            return null;
        }
        // Round-trips the map through JSON to fill a View by matching field names; keys with no
        // matching property are dropped.
        View view = JSON.parseObject(JSON.toJSONString(viewData), View.class);
        try {
            // The typed View and the raw viewData map are both handed over, with operType, the
            // edited metadata and the join conditions, so the service decides how to persist them.
            viewService.save(view, operType, editMeta, condition, viewData);
        } catch (Exception e) {
            // Any failure becomes status "1" with the exception text appended; a null message
            // shows as the word null.
            return MessageObject.stringify("1", "处理失败!"+e.getMessage());
        }
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 修改已有视图
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/saveExist")
    public final Object saveExist(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        try {
            // The whole request object goes to the service unchanged; its exception text is
            // returned as-is with status "1".
            viewService.saveExist(req);
        } catch (Exception e) {
            return MessageObject.stringify("1", e.getMessage());
        }
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 更新方法
     *
     * @param data
     * @return 结果
     */
    @RequestMapping(value = "/update")
    public final Object update(@RequestBody String data) {

        JSONObject req = JSON.parseObject(data);
        // No catch here: an exception escapes to Spring's error handling, so status "0" is only
        // returned when the update did not throw.
        viewService.update(req);
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 删除方法
     *
     * @param data 需要删除的id
     * @return 结果
     */
    @RequestMapping(value = "/delete")
    public Object delete(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");

        // The view record is loaded first because the source-side removal needs the full record,
        // not just its id.
        View view = viewService.findOne(id);
        try {
            // If removal on the data source side fails, the method returns before touching any
            // stored record, so the view, its expressions and its metadata all remain.
            viewService.deleteViewForSource(view);
        } catch (Exception e) {
            // defaultString turns a null message into an empty one and all single quotes are
            // stripped, e.g. "can't drop" becomes "cant drop", both in the log and in the reply.
            LoggerFactory.getLogger(ViewController.class).info("删除失败:"+ StringUtils.defaultString(e.getMessage()).replaceAll("'", ""));
            return MessageObject.stringify("1", "操作失败:" +StringUtils.defaultString(e.getMessage()).replaceAll("'", ""));
        }
        // Only after the source-side step succeeded are the view row, its join expressions and its
        // metadata removed, all keyed by the same view id, each by a separate service call.
        viewService.delete(id);
        viewExprService.deleteByViewId(id);
        viewMetaDataService.deleteByViewId(id);
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 删除元数据
     *
     * @param data
     * @return
     */

    @RequestMapping(value = "/deleteMeta")
    public Object deleteMeta(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        // The id here is that of one metadata row, not of a view, so only that single field is
        // removed.
        viewMetaDataService.delete(id);
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 删除基础视图
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/deleteBasicView")
    public Object deleteBasicView(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        // Unlike delete, this performs no source-side removal and leaves expressions alone; only
        // the view row and its metadata go.
        viewService.delete(id);
        viewMetaDataService.deleteByViewId(id);
        return MessageObject.stringify("0", "操作成功!");
    }

    /**
     * 查询基础视图元数据
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryMetaBasic")
    public final String queryMetaBasic(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String viewId = req.getString("id");
        ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
        // All metadata rows of the view, with no status or visibility filter, sorted by order_id
        // ascending.
        viewMetaDataExample.or().andViewIdEqualTo(viewId);
        viewMetaDataExample.setOrderByClause(" order_id asc");
        List<ViewMetaData> viewMetaDataList = viewMetaDataService.findAll(viewMetaDataExample);
        // count is simply the list size, so it always equals the number of rows in data; there is
        // no paging here.
        return "{\"data\":" + JSON.toJSONString(viewMetaDataList)
                + ",\"count\":" + JSON.toJSONString(viewMetaDataList.size()) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 通过表id/视图ID查询表元数据
     * {primaryObjectId:"...",joinObjectId:"..."}
     *
     * @param data 需要查询的表数据
     * @return 查询结果
     */
    @RequestMapping(value = "/queryMeta")
    public final String queryMeta(@RequestBody String data) {

        // Each side (primary and join) is resolved the same way: first as a table, and only when
        // that yields no rows, as a view.
        List<TableMetaData> primaryTableMeta = null;
        List<ViewMetaData> primaryViewMeta = null;
        List<TableMetaData> joinTableMeta = null;
        List<ViewMetaData> joinViewMeta = null;

        // Raw lists because each may end up holding either TableMetaData or ViewMetaData.
        List primaryMeta = null;
        List joinMeta = null;
        JSONObject req = JSON.parseObject(data);

        String primaryObjectId = req.getString("primaryObjectId");
        String joinObjectId = req.getString("joinObjectId");

        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria criteria = tableMetaDataExample.createCriteria();
        criteria.andTableIdEqualTo(primaryObjectId);
        // Only table fields with status 1 count; the view fallback below filters on isShow "1"
        // instead.
        criteria.andStatusEqualTo(1);

        primaryTableMeta = tableMetaDataService.findAll(tableMetaDataExample);
        primaryMeta = primaryTableMeta;

        // An id that belongs to a view finds no table fields, so the visible fields of that view
        // are used; if neither exists the view query's result is returned.
        if (null == primaryTableMeta || primaryTableMeta.size() == 0) {
            ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
            ViewMetaDataExample.Criteria viewCriteria = viewMetaDataExample.createCriteria();
            viewCriteria.andViewIdEqualTo(primaryObjectId);
            viewCriteria.andIsShowEqualTo("1");
            primaryViewMeta = viewMetaDataService.findAll(viewMetaDataExample);
            primaryMeta = primaryViewMeta;
        }

        tableMetaDataExample = new TableMetaDataExample();
        criteria = tableMetaDataExample.createCriteria();
        criteria.andTableIdEqualTo(joinObjectId);
        criteria.andStatusEqualTo(1);
        joinTableMeta = tableMetaDataService.findAll(tableMetaDataExample);
        joinMeta = joinTableMeta;

        // Same fallback for the join side; the two sides are looked up independently, so a table
        // may be joined to a view.
        if (null == joinTableMeta || joinTableMeta.size() == 0) {
            ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
            ViewMetaDataExample.Criteria viewCriteria = viewMetaDataExample.createCriteria();
            viewCriteria.andViewIdEqualTo(joinObjectId);
            viewCriteria.andIsShowEqualTo("1");
            joinViewMeta = viewMetaDataService.findAll(viewMetaDataExample);
            joinMeta = joinViewMeta;
        }
        return "{\"primaryMeta\":" + JSON.toJSONString(primaryMeta)
                + ",\"joinMeta\":" + JSON.toJSONString(joinMeta) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 视图配置可编辑元数据
     * {primaryObjectId:"...",joinObjectId:"..."，viewId:editType:edit}
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryEditMeta")
    public final String queryEditMeta(@RequestBody String data) {

        // Builds the field list the view editor starts from: in edit mode the saved fields of the
        // view, otherwise the key fields of primary then join object.
        List<TableMetaData> primaryTableMeta = null;
        List<ViewMetaData> primaryViewMeta = null;
        List<TableMetaData> joinTableMeta = null;
        List<ViewMetaData> joinViewMeta = null;

        List primaryMeta = null;
        List joinMeta = null;
        List list = new ArrayList();
        JSONObject req = JSON.parseObject(data);

        String primaryObjectId = req.getString("primaryObjectId");
        String joinObjectId = req.getString("joinObjectId");
        String editType = req.getString("editType");
        String viewId = req.getString("viewId");
        tableService.findOne(primaryObjectId);
        tableService.findOne(joinObjectId);

        // Primary key fields (isKeyField "1"), ordered by order_id, with no status filter; this
        // query runs in both modes.
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria criteria = tableMetaDataExample.createCriteria();
        criteria.andTableIdEqualTo(primaryObjectId);
        criteria.andIsKeyFieldEqualTo("1");
        tableMetaDataExample.setOrderByClause(" order_id asc");
        primaryTableMeta = tableMetaDataService.findAll(tableMetaDataExample);
        // Running order number shared by both sides in the non-edit path. E.g. 3 primary key
        // fields get 10000, 10001, 10002 and 2 join key fields continue with 10003, 10004.
        int i=10000;
        // Edit mode returns the view's stored metadata ordered by order_id; the table fields
        // queried above are not used.
        if ("edit".equals(editType)) {
            ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
            ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
            viewMetaDataExampleCriteria.andViewIdEqualTo(viewId);
            viewMetaDataExample.setOrderByClause("order_id asc");
            List<ViewMetaData> listViewMetaData = viewMetaDataService.findAll(viewMetaDataExample);
            list.addAll(listViewMetaData);
        } else {
            if (null != primaryTableMeta && primaryTableMeta.size() > 0) {
                for (TableMetaData tableMetaData : primaryTableMeta) {
                    tableMetaData.setFieldName(tableMetaData.getFieldName());
                    // The new order ids exist only on the returned objects; nothing in this method
                    // writes them back.
                    tableMetaData.setOrderId(String.valueOf(i));
                    i++;
                }
            }
            primaryMeta = primaryTableMeta;

            // Fallback to the primary view's metadata, with no isShow filter and no renumbering,
            // so those rows keep their stored order ids.
            if (null == primaryTableMeta || primaryTableMeta.size() == 0) {
                ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
                ViewMetaDataExample.Criteria viewCriteria = viewMetaDataExample.createCriteria();
                viewCriteria.andViewIdEqualTo(primaryObjectId);
                primaryViewMeta = viewMetaDataService.findAll(viewMetaDataExample);
                primaryMeta = primaryViewMeta;
            }

            tableMetaDataExample = new TableMetaDataExample();
            criteria = tableMetaDataExample.createCriteria();
            criteria.andTableIdEqualTo(joinObjectId);
            criteria.andIsKeyFieldEqualTo("1");
            tableMetaDataExample.setOrderByClause(" order_id asc");
            joinTableMeta = tableMetaDataService.findAll(tableMetaDataExample);

            if (null != joinTableMeta && joinTableMeta.size() > 0) {
                for (TableMetaData tableMetaData : joinTableMeta) {
                    tableMetaData.setFieldName(tableMetaData.getFieldName());
                    tableMetaData.setOrderId(String.valueOf(i));
                    i++;
                }
            }
            joinMeta = joinTableMeta;

            // Join side falls back to view metadata in the same way when the join id is not a
            // table with key fields.
            if (null == joinTableMeta || joinTableMeta.size() == 0) {
                ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
                ViewMetaDataExample.Criteria viewCriteria = viewMetaDataExample.createCriteria();
                viewCriteria.andViewIdEqualTo(joinObjectId);
                joinViewMeta = viewMetaDataService.findAll(viewMetaDataExample);
                joinMeta = joinViewMeta;
            }
            // Join fields are appended after the primary ones, so the combined list is always
            // primary first.
            primaryMeta.addAll(joinMeta);
            list = primaryMeta;
        }

        return "{\"editMeta\":" + JSON.toJSONString(list) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";

    }


    /**
     * 条件查询方法
     * {queryType:basic/view,filedValue:{name:"..",description:"..",createdBy:"..",startValue:"",endValue:""},paging:{}}
     *
     * @param data 需要查询的视图数据
     * @return 查询结果
     */
    @RequestMapping(value = "/query")
    public final String query(@RequestBody String data) {

        JSONObject req = JSON.parseObject(data);
        String queryType = req.getString("queryType");
        // The data source filter comes from "id", or from "datasourceId" when "id" is blank; if
        // both are blank no data source filter is applied.
        String dataSourceId = req.getString("id");
        if(StringUtils.isBlank(dataSourceId)){
            dataSourceId = req.getString("datasourceId");
        }
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        // Filter values are read from the request key exactly as spelled, "filedValue"; without it
        // every text filter stays empty.
        Map value = (Map) req.get("filedValue");
        // 获取查询字段的值
        String name = "";
        String description = "";
        String creator = "";
        String startValue = "";
        String endValue = "";
        if (null != value) {
            // Name, description and createdBy are trimmed and default to ""; the date bounds are
            // not trimmed and stay null when absent.
            name = value.get("name") == null ? "" : ((String) value.get("name")).trim();
            description = value.get("description") == null ? "" : ((String) value.get("description")).trim();
            creator = value.get("createdBy") == null ? "" : ((String) value.get("createdBy")).trim();
            startValue = (String) value.get("startValue");
            endValue = (String) value.get("endValue");
        }
        // Must stay the last query-issuing call before viewService.findAll, since the page applies
        // to the next query on this thread.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        ViewExample viewExample = new ViewExample();
        ViewExample.Criteria criteria = viewExample.createCriteria();
        // 通过名称模糊查询
        if (StringUtils.isNotBlank(name)) {
            // Substring match: a name of "sales" becomes the pattern "%sales%".
            criteria.andNameLike("%" + name + "%");
        }
        // 通过描述模糊查询
        if (StringUtils.isNotBlank(description)) {
            criteria.andDescriptionLike("%" + description + "%");
        }
        // 创建人模糊查询
        if (StringUtils.isNotBlank(creator)) {
            criteria.andCreatedByLike("%" + creator + "%");
        }
        // 数据源
        if (StringUtils.isNotBlank(dataSourceId)) {
            criteria.andDatasourceIdEqualTo(dataSourceId);
        }

        // 创建时间
        if (StringUtils.isNotBlank(startValue) && StringUtils.isNotBlank(endValue)) {
            // The created-date range applies only when both bounds are given; a single bound is
            // ignored.
            criteria.andCreatedDateBetween(DateUtil.getStringToDate(startValue), DateUtil.getStringToDate(endValue));
        }

        // "view" keeps only records built over a primary object, "basic" only those without one;
        // any other queryType applies neither filter.
        if("view".equals(queryType)){
            criteria.andPrimaryObjectIdIsNotNull();
        }else if("basic".equals(queryType)){
            criteria.andPrimaryObjectIdIsNull();
        }
        viewExample.setOrderByClause(" created_date desc");

        List<View> list = viewService.findAll(viewExample);
        // The total is taken from the paged list that findAll returned.
        paging.setTotal(DataPagingUtil.getTotal(list));

        // 返回 JSON 格式的结果
        return "{\"data\":" + JSON.toJSONString(list)
                + ",\"paging\":" + JSON.toJSONString(paging) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 查询所有表和视图
     *
     * @return 查询结果
     */
    @RequestMapping(value = "/queryTableAndView")
    public final String queryTableAndView(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        // The page is meant for the table query, which runs next; the view query after it takes no
        // page and returns every view.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        Map<String, String> mapParams = new HashMap<String, String>();
        List<Table> tables = tableService.findAll(mapParams);
        List<View> views = viewService.findAll(null);
        // 视图排在表之后: 本页中表之后的位置由视图补足
        long tableTotal = DataPagingUtil.getTotal(tables), viewTotal = views.size();
        // Tables fill the page first and views continue where the tables end. With 25 tables, 10
        // views and page size 10: page 3 gives skip = max(0, 20 - 25) = 0 and 5 tables, so views 0
        // to 5 fill it; page 4 gives skip = 30 - 25 = 5 and, when the table query yields no rows
        // for it, views 5 to 10.
        long skip = Math.max(0, (paging.getCurrentPage() - 1L) * paging.getPageSize() - tableTotal);
        // Both subList bounds are clamped to the view count, so a page past the end gives an empty
        // slice. E.g. page 6 above: skip 25 gives the range 10 to 10.
        views = views.subList((int) Math.min(skip, viewTotal), (int) Math.min(viewTotal, skip + paging.getPageSize() - tables.size()));
        List<TableAndViewVo> tableAndViewVos = new ArrayList<TableAndViewVo>();
        if (tables.size() > 0) {
            // Tables and views are converted to the shared TableAndViewVo through JSON, matching
            // by field name.
            List<TableAndViewVo> tableList = JSON.parseArray(JSON.toJSONString(tables), TableAndViewVo.class);
            tableAndViewVos.addAll(tableList);
        }
        if (views.size() > 0) {
            List<TableAndViewVo> viewList = JSON.parseArray(JSON.toJSONString(views), TableAndViewVo.class);
            tableAndViewVos.addAll(viewList);
        }

        // The total counts every table plus every view, so the client can page across both lists.
        paging.setTotal(tableTotal + viewTotal);
        return "{\"data\":" + JSON.toJSONString(tableAndViewVos)
                + ",\"paging\":" + JSON.toJSONString(paging) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";

    }


    /**
     * 查询关联键字段
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryKeyFiled")
    public final String queryKeyFiled(@RequestBody String data) {

        JSONObject req = JSON.parseObject(data);
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        // The first page call limits the table key-field query; a second call is needed before the
        // view query because each startPage covers only one query.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        // 获取查询字段的值
        String id = req.getString("id");
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(id);
        tableMetaDataExampleCriteria.andStatusEqualTo(1);
        // Key fields with status 1 are taken from both the table and the view metadata under the
        // same id; usually only one of the two matches.
        tableMetaDataExampleCriteria.andIsKeyFieldEqualTo("1");
        List<TableMetaData> tableMetaDataList = tableMetaDataService.findAll(tableMetaDataExample);

        ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
        ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
        viewMetaDataExampleCriteria.andViewIdEqualTo(id);
        viewMetaDataExampleCriteria.andStatusEqualTo(1);
        viewMetaDataExampleCriteria.andIsKeyFieldEqualTo("1");
        // Each source is paged on its own with the same page number and size, so one reply can
        // hold up to twice pageSize rows.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<ViewMetaData> viewMetaDataList = viewMetaDataService.findAll(viewMetaDataExample);

        List<MetaDataVo> metaDataVoList = new ArrayList<MetaDataVo>();
        if (null != tableMetaDataList && tableMetaDataList.size() > 0) {
            List<MetaDataVo> tableMetaDataVos = JSON.parseArray(JSON.toJSONString(tableMetaDataList), MetaDataVo.class);
            metaDataVoList.addAll(tableMetaDataVos);
        }

        if (null != viewMetaDataList && viewMetaDataList.size() > 0) {
            List<MetaDataVo> viewMetaDataVos = JSON.parseArray(JSON.toJSONString(viewMetaDataList), MetaDataVo.class);
            metaDataVoList.addAll(viewMetaDataVos);
        }
        // The total is the sum of the two sources' totals.
        paging.setTotal(DataPagingUtil.getTotal(tableMetaDataList) + DataPagingUtil.getTotal(viewMetaDataList));
        // 返回 JSON 格式的结果
        return "{\"data\":" + JSON.toJSONString(metaDataVoList)
                + ",\"paging\":" + JSON.toJSONString(paging) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }


    /**
     * 查询元数据
     *
     * @param data 请求参数
     * @return 结果
     */
    @RequestMapping(value = "/queryMetaData")
    public final String queryMetaData(@RequestBody String data) {

        JSONObject req = JSON.parseObject(data);
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));
        // Same two-source, two-page scheme as queryKeyFiled, but returning every status-1 field
        // sorted by order_id, not only key fields.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        // 获取查询字段的值
        String id = req.getString("id");
        TableMetaDataExample tableMetaDataExample = new TableMetaDataExample();
        TableMetaDataExample.Criteria tableMetaDataExampleCriteria = tableMetaDataExample.createCriteria();
        tableMetaDataExampleCriteria.andTableIdEqualTo(id);
        tableMetaDataExampleCriteria.andStatusEqualTo(1);
        tableMetaDataExample.setOrderByClause(" order_id asc");
        List<TableMetaData> tableMetaDataList = tableMetaDataService.findAll(tableMetaDataExample);

        ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
        ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
        viewMetaDataExampleCriteria.andViewIdEqualTo(id);
        viewMetaDataExampleCriteria.andStatusEqualTo(1);
        viewMetaDataExample.setOrderByClause("order_id asc");
        // Re-arms paging for the view metadata query; without it that query would return all rows.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<ViewMetaData> viewMetaDataList = viewMetaDataService.findAll(viewMetaDataExample);

        List<MetaDataVo> metaDataVoList = new ArrayList<MetaDataVo>();
        if (null != tableMetaDataList && tableMetaDataList.size() > 0) {
            List<MetaDataVo> tableMetaDataVos = JSON.parseArray(JSON.toJSONString(tableMetaDataList), MetaDataVo.class);
            metaDataVoList.addAll(tableMetaDataVos);
        }

        if (null != viewMetaDataList && viewMetaDataList.size() > 0) {
            List<MetaDataVo> viewMetaDataVos = JSON.parseArray(JSON.toJSONString(viewMetaDataList), MetaDataVo.class);
            metaDataVoList.addAll(viewMetaDataVos);
        }
        // The reported total adds the table and view field totals.
        paging.setTotal(DataPagingUtil.getTotal(tableMetaDataList) + DataPagingUtil.getTotal(viewMetaDataList));
        return "{\"data\":" + JSON.toJSONString(metaDataVoList)
                + ",\"paging\":" + JSON.toJSONString(paging) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * 查询关联表信息
     *
     * @param data
     * @return 结果
     */
    @RequestMapping(value = "/queryTable")
    public final String findById(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String primaryObjectId = req.getString("primaryObjectId");
        String id = req.getString("id");
        String primaryObjectType = req.getString("primaryObjectType");
        String primary = "";
        String datasourceId = "";
        // Any type other than "table" is treated as a view; the data source id is taken from the
        // primary object.
        if ("table".equals(primaryObjectType)) {
            Table primaryTable = tableService.findOne(primaryObjectId);
            datasourceId = primaryTable.getDatasourceId();
            primary = JSON.toJSONString(primaryTable);
        } else {
            View primaryView = viewService.findOne(primaryObjectId);
            datasourceId = primaryView.getDatasourceId();
            primary = JSON.toJSONString(primaryView);
        }

        // The join expressions are looked up by the configured view's own id.
        ViewExprExample viewExprExample = new ViewExprExample();
        ViewExprExample.Criteria criteria = viewExprExample.createCriteria();
        criteria.andViewIdEqualTo(id);
        List<ViewExpr> viewExpList = viewExprService.findAll(viewExprExample);

        if (viewExpList != null && viewExpList.size() != 0) {
            // The join object is taken from the first expression only and used for the whole
            // reply.
            ViewExpr viewExpr = viewExpList.get(0);
            String joinObjectId = viewExpr.getJoinObjectId();
            String joinObjectType = viewExpr.getJoinObjectType();
            String join = "";
            if ("table".equals(joinObjectType)) {
                Table joinTable = tableService.findOne(joinObjectId);
                join = JSON.toJSONString(joinTable);
            } else {
                View joinView = viewService.findOne(joinObjectId);
                join = JSON.toJSONString(joinView);
            }

            List<ViewExpr> listViewExpr = viewExprService.findAll(viewExprExample);

            Map<String, String> map = null;
            List list = new ArrayList();
            String exprValue = "";
            String exprText = "";
            for (ViewExpr expr : listViewExpr) {
                map = new HashMap();
                map.put("id", expr.getId());
                map.put("viewId", expr.getViewId());
                map.put("joinObjectType", expr.getJoinObjectType());
                map.put("joinObjectId", expr.getJoinObjectId());
                exprValue = expr.getJoinExprValue();
                exprText = expr.getJoinExprText();
                // Each expression text has the form field, operator, field. E.g. value "a1=b1"
                // with text "Amount=Total" gives ids a1 and b1, names Amount and Total, and
                // conditionField "="; the text is split on the same operator as the value.
                if (exprValue.contains(">")) {
                    map.put("primaryTableFieldId", StringUtils.substringBefore(exprValue, ">"));
                    map.put("primaryTableFieldName", StringUtils.substringBefore(exprText, ">"));
                    map.put("conditionField", ">");
                    map.put("relevanceFieldId", StringUtils.substringAfter(exprValue, ">"));
                    map.put("relevanceFieldName", StringUtils.substringAfter(exprText, ">"));
                }
                // Checks run in the order >, =, <, and a later match overwrites the keys set by an
                // earlier one, so the last operator found in the value decides the split.
                if (exprValue.contains("=")) {
                    map.put("primaryTableFieldId", StringUtils.substringBefore(exprValue, "="));
                    map.put("primaryTableFieldName", StringUtils.substringBefore(exprText, "="));
                    map.put("conditionField", "=");
                    map.put("relevanceFieldId", StringUtils.substringAfter(exprValue, "="));
                    map.put("relevanceFieldName", StringUtils.substringAfter(exprText, "="));
                }
                if (exprValue.contains("<")) {
                    map.put("primaryTableFieldId", StringUtils.substringBefore(exprValue, "<"));
                    map.put("primaryTableFieldName", StringUtils.substringBefore(exprText, "<"));
                    map.put("conditionField", "<");
                    map.put("relevanceFieldId", StringUtils.substringAfter(exprValue, "<"));
                    map.put("relevanceFieldName", StringUtils.substringAfter(exprText, "<"));
                }

                list.add(map);
            }
            // The saved field list of the view, ordered by order_id, is returned as editMeta for
            // the editor.
            ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
            ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
            viewMetaDataExampleCriteria.andViewIdEqualTo(id);
            viewMetaDataExample.setOrderByClause(" order_id asc");
            List<ViewMetaData> listViewMetaData = viewMetaDataService.findAll(viewMetaDataExample);
            DataSource dataSource = dataSourceService.findOne(datasourceId);
            // The reply key is spelled "condtionList"; clients read it under that exact name.
            return "{\"primaryTable\":" + primary
                    + ",\"joinTable\":" + join + ",\"condtionList\":" + JSON.toJSONString(list)
                    + ",\"editMeta\":" + JSON.toJSONString(listViewMetaData) + ",\"dataSource\":"
                    + JSON.toJSONString(dataSource) + ","
                    + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";

        } else {

            // With no expressions the reply still carries status "0" but only the message, so
            // callers must check for primaryTable before using it.
            return "{" + MessageObject.stringify("0", "未查询到关联表信息!", true) + "}";
        }

    }

    /**
     * 查询视图数据
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/queryViewData")
    public final String findViewData(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        // Page and size are passed on as strings; the size is read from the lowercase key
        // "pagesize".
        String page = req.getString("page");
        String pageSize = req.getString("pagesize");
        List<Map> viewData = viewService.findViewData(id, page, pageSize);
        // A null list from the service signals failure with status "1"; an empty list is still a
        // success.
        if (null == viewData) {
            return "{" + MessageObject.stringify("1", "查询异常!", true) + "}";
        }
        return "{\"data\":" + JSON.toJSONString(viewData) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

}
