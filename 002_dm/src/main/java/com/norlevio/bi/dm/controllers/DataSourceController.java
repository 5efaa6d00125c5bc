/*
 * REST endpoints save, delete, read, list and connection-test data sources. Each endpoint parses
 * the raw JSON body with fastjson and delegates to DataSourceService. Delete also asks
 * TableService whether any table still refers to the data source. Responses are JSON strings,
 * either MessageObject.stringify output wrapped in braces or AppHelper results, with code 0 for
 * success and 1 for failure. Save tests the connection before persisting, and findAll wraps its
 * query in AppHelper paging calls.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;
import com.norlevio.bi.dm.services.DataSourceService;
import com.norlevio.bi.dm.services.TableService;
import com.norlevio.bi.dm.utils.AppHelper;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bi/dm/datasource")
public class DataSourceController {

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private TableService tableService;

    /// 应用上下文
    @Autowired
    private ApplicationContext applicationContext;

    /// 保存数据源
    @RequestMapping("/save")
    public final Object save(@RequestBody String data, HttpServletRequest request, HttpServletResponse response) {

        // This parsing runs outside the try block, so a body that is not a JSON object fails the
        // Map cast and propagates instead of returning the failure message.
        Map map = (Map) JSON.parse(data);
        Map sourceParams = (Map) map.get("source");
        // 通过序列化反序列化的方式将json转化为model
        String value = JSON.toJSONString(sourceParams);
        DataSource entity = JSON.parseObject(value, DataSource.class);

        try {
            // Only the exact string "false" counts as unusable; any other result lets the save
            // proceed.
            String isSuccess = dataSourceService.checkSource(JSONObject.parseObject(sourceParams.toString()));
            if (isSuccess.equals("false")) {
                return "{" + MessageObject.stringify("1", "操作失败，此数据源已不可用，请检查输入是否正确！", true) + "}";
            }
            dataSourceService.save(entity);
        } catch (Exception e) {
            // Exceptions from both the check and the save land here, so a failed save is reported
            // with the same "source unusable" message.
            return "{" + MessageObject.stringify("1", "操作失败，此数据源已不可用，请检查输入是否正确！", true) + "}";
        }
        return "{" + MessageObject.stringify("0", "操作成功！", true) + "}";
    }


    ///根据ID删除数据源

    @RequestMapping("/delete")
    public final Object delete(@RequestBody String data) {

        JSONObject req = JSON.parseObject(data);

        String id = req.getString("id");

        // Looks up every table whose datasourceId equals the id; a single match blocks the
        // deletion with code 1.
        TableExample tableExample = new TableExample();
        TableExample.Criteria criteria = tableExample.createCriteria();
        criteria.andDatasourceIdEqualTo(id);
        List<Table> tableList = tableService.findAll(tableExample);
        if (tableList.size() > 0) {
            return AppHelper.onError(1, "该数据源已和数据表相关联,不能进行删除！");
        }
        try {
            dataSourceService.delete(id);

        } catch (Exception e) {
            e.printStackTrace();
            return AppHelper.onError(1, "删除失败！");
        }
        return AppHelper.onSuccess("删除成功！");

    }

    /// 从数据源查询对象

    @RequestMapping("/findOne")
    public final String findOne(@RequestBody String data) {
        System.out.println(data + "______________________-");

        JSONObject req = JSON.parseObject(data);

        String id = req.getString("id");
        // The response carries code 0 whether or not an entity was found for the id.
        DataSource entity = dataSourceService.findOne(id);

        return "{\"data\":" + JSON.toJSONString(entity) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /// 获取数据源列表

    @RequestMapping("/findAll")
    public final Object findAll(@RequestBody String data, HttpServletRequest request, HttpServletResponse response) {
        JSONObject req = JSON.parseObject(data);
        // name, status, server and service are trimmed and default to ""; type and categoryId stay
        // untrimmed and may be null.
        String name = req.getString("name") == null ? "" : req.getString("name").trim();
        String status = req.getString("status") == null ? "" : req.getString("status").trim();
        System.out.println(name + "-----------------");
        String type = req.getString("type");
        String server = req.getString("server") == null ? "" : req.getString("server").trim();
        String service = req.getString("service") == null ? "" : req.getString("service").trim();
        String categoryId = req.getString("categoryId");
        JSONObject valueJson = JSON.parseObject(req.getString("filedValue"));

        System.out.println(req + "-----------------");

        // Paging is started from the request before the service query, and endPage receives the
        // result list and the response afterwards.
        AppHelper.startPage(request);
        Map<String, String> mapParams = new HashMap<String, String>();
        // When filedValue is present, its name, type, server, service and categoryId replace the
        // top-level values, untrimmed. status always comes from the top level.
        if (null != valueJson) {
            name = valueJson.getString("name");
            type = valueJson.getString("type");
            server = valueJson.getString("server");
            service = valueJson.getString("service");
            categoryId = valueJson.getString("categoryId");
        }

        // Only non-blank values become filter keys. For example, {"name":" ","type":"X"} yields
        // the map {type: X}.
        if (StringUtils.isNotBlank(type)) {
            mapParams.put("type", type);
        }
        if (StringUtils.isNotBlank(service)) {
            mapParams.put("service", service);
        }

        if (StringUtils.isNotBlank(name)) {
            mapParams.put("name", name);
        }
        if (StringUtils.isNotBlank(server)) {
            mapParams.put("server", server);
        }
        if (StringUtils.isNotBlank(categoryId)) {
            mapParams.put("categoryId", categoryId);
        }
        if (StringUtils.isNotBlank(status)) {
            mapParams.put("status", status);
        }

        List<DataSource> list = dataSourceService.findAll(mapParams);
        AppHelper.endPage(list, response);

        return AppHelper.onSuccess(list);
    }

    /// 检测数据源的连接是否可用

    @RequestMapping("/checkSource")
    public final String checkSource(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String isCheck = "";
        try {
            // Any exception from the connection test is treated the same as a "false" result.
            isCheck = dataSourceService.checkSource(req);
        } catch (Exception e) {
            isCheck = "false";
        }
        if (isCheck.equals("false")) {
            return "{" +
                    MessageObject.stringify("1", "连接数据源失败，请检查数据源是否可用！", true) + "}";
        }
        return "{" + MessageObject.stringify("0", "连接数据源成功，数据源可用！", true) + "}";
    }

}
