// Stand-in for the x3platform host API (DataQuery), written from this project's callers.
package com.x3platform.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询对象，读取自 JSON：{"where":{"字段":值,...}, "orders":"排序", "length":条数}。
 */
public class DataQuery {

    private final Map<String, Object> where = new LinkedHashMap<>();

    private String orders;

    private int length;

    /**
     * 根据 JSON 文本创建查询对象，文本为空时得到空查询
     */
    public static DataQuery create(String json) {
        DataQuery query = new DataQuery();
        if (StringUtils.isBlank(json)) {
            return query;
        }
        JSONObject object = JSON.parseObject(json);
        JSONObject whereObject = object.getJSONObject("where");
        if (whereObject != null) {
            query.where.putAll(whereObject);
        }
        query.orders = object.getString("orders");
        query.length = object.getIntValue("length");
        return query;
    }

    /**
     * 查询条件 (可修改)
     */
    public Map<String, Object> getWhere() {
        return where;
    }

    /**
     * 供 MyBatis 使用的参数表：where 中的各条件，另加 orders 与 length (有值时)
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>(where);
        if (StringUtils.isNotBlank(orders)) {
            map.put("orders", orders);
        }
        if (length > 0) {
            map.put("length", length);
        }
        return map;
    }
}
