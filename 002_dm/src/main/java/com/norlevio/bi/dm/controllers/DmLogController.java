/*
 * Returns one page of operation log entries, newest first by operate_time, optionally filtered by
 * substring matches on table name, table meta name, operate type and operator. The paging spec
 * comes from "paging" and the filters from "filedValue". They are turned into a DmLogExample, and
 * PageHelper paginates the service query. The total is written back into the paging object, and
 * the response echoes that object with the data and a success message.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.DmLogExample;
import com.norlevio.bi.dm.services.DmLogService;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bi/dm/dmLog")


public class DmLogController {
    @Autowired
    private DmLogService dmLogService;
	
    @RequestMapping("/query")
    public final Object findAll(@RequestBody String data, HttpServletRequest request, HttpServletResponse response) {
        JSONObject req = JSON.parseObject(data);
        // The current page and page size from this object drive PageHelper below.
        DataPaging paging = DataPagingUtil.create(req.getString("paging"));

        // If filedValue is absent, no criteria are created and every log row is eligible.
        JSONObject filedValue = (JSONObject)req.get("filedValue");

        DmLogExample dmLogExample = new DmLogExample();
        if(null!= filedValue){
            //模糊查询
            String tableName = filedValue.getString("tableName")==null? "": filedValue.getString("tableName").trim();
            System.out.println(tableName+"-----------------");
            String tableMetaName = filedValue.getString("tableMetaName")==null? "": filedValue.getString("tableMetaName").trim();
            String operateType = filedValue.getString("operateType")==null? "": filedValue.getString("operateType").trim();
            String operator = filedValue.getString("operator")==null? "": filedValue.getString("operator").trim();

            System.out.println(filedValue+"-----------------");

    
            // Each non-blank filter adds one condition to this single criteria, so every supplied
            // filter must match.
            DmLogExample.Criteria criteria = dmLogExample.createCriteria();

            // 加载查询条件

            
            if(StringUtils.isNotBlank(tableName)){
                // The trimmed input is wrapped in %, so "ord" matches any table name containing
                // "ord".
                criteria.andTableNameLike("%"+tableName+"%");
            }

            if(StringUtils.isNotBlank(tableMetaName)){
                criteria.andTableMetaNameLike("%"+tableMetaName+"%");
            }
            if(StringUtils.isNotBlank(operateType)){
                criteria.andOperateTypeLike("%"+operateType+"%");
            }
            if(StringUtils.isNotBlank(operator)){
                criteria.andOperatorLike("%"+operator+"%");
            }

        }

        // The ordering applies whether or not filters were given.
        dmLogExample.setOrderByClause(" operate_time desc");

        // PageHelper applies to the next query on this thread, so this call must come directly
        // before findAll.
        PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
        List<DmLog> list = dmLogService.findAll(dmLogExample);
        // The total is read from the returned list and stored in paging, which the response echoes
        // back.
        paging.setTotal(DataPagingUtil.getTotal(list));
        return  "{\"data\":" + JSON.toJSONString(list) + "," +
                "\"paging\":" + JSON.toJSONString(paging) + "," +
                MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

}
