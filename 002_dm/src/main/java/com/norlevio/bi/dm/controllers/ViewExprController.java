/*
 * Deletes one view join expression, then rebuilds and returns the remaining expressions of the
 * same view in an editable form. Each stored expression is split around its comparison operator
 * into a left field, the operator, and a right field. The split is applied to both the stored id
 * form and the display text form. The result list is returned under "condtionList" along with the
 * localized success fragment.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;
import com.norlevio.bi.dm.services.ViewExprService;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bi/dm/viewExpr")
public class ViewExprController {

    @Autowired
    private ViewExprService viewExprService;

    /**
     * 基础视图表达式的删除
     *
     * @param data
     * @return
     */
    @RequestMapping(value = "/delete")
    public Object delete(@RequestBody String data) {
        JSONObject req = JSON.parseObject(data);
        String id = req.getString("id");
        String viewId = req.getString("viewId");
        // Deleting before reloading ensures the returned list no longer contains the removed
        // expression.
        viewExprService.delete(id);
        ViewExprExample viewExprExample = new ViewExprExample();
        ViewExprExample.Criteria criteria = viewExprExample.createCriteria();
        // Reloads every expression that belongs to the same view as the deleted one.
        criteria.andViewIdEqualTo(viewId);
        List<ViewExpr> listViewExpr = viewExprService.findAll(viewExprExample);

        Map<String, String> map = null;
        List<Map<String, String>> list = new ArrayList<>();
        String exprValue = "";
        String exprText = "";
        for (ViewExpr expr : listViewExpr) {
            map = new HashMap<>();
            map.put("id", expr.getId());
            map.put("viewId", expr.getViewId());
            map.put("joinObjectType", expr.getJoinObjectType());
            map.put("joinObjectId", expr.getJoinObjectId());
            exprValue = expr.getJoinExprValue();
            exprText = expr.getJoinExprText();
            // Both strings are split on the first occurrence of the operator found in the value.
            // For "f1=f2", primaryTableFieldId is "f1", conditionField is "=", and
            // relevanceFieldId is "f2". The text form must use the same operator for its halves to
            // line up.
            if (exprValue.contains(">")) {
                map.put("primaryTableFieldId", StringUtils.substringBefore(exprValue, ">"));
                map.put("primaryTableFieldName", StringUtils.substringBefore(exprText, ">"));
                map.put("conditionField", ">");
                map.put("relevanceFieldId", StringUtils.substringAfter(exprValue, ">"));
                map.put("relevanceFieldName", StringUtils.substringAfter(exprText, ">"));
            }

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
            // A map is added even when no operator matches; it then holds only the id, view and
            // join object keys.
            list.add(map);
        }
        // The key is spelled "condtionList", and callers read it under that exact name.
        return "{\"condtionList\":" + JSON.toJSONString(list) + "," + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }
}
