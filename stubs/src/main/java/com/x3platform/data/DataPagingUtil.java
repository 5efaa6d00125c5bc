// Stand-in for the x3platform host API (DataPagingUtil), written from this project's callers.
package com.x3platform.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * 分页工具
 */
public final class DataPagingUtil {

    private DataPagingUtil() {
    }

    /**
     * 根据 JSON 文本 {"currentPage":1,"pageSize":10} 创建分页对象；缺少或非正的值取默认值 (1, 10)
     */
    public static DataPaging create(String json) {
        DataPaging paging = new DataPaging();
        if (StringUtils.isBlank(json)) {
            return paging;
        }
        JSONObject object = JSON.parseObject(json);
        if (object.getIntValue("currentPage") > 0) {
            paging.setCurrentPage(object.getIntValue("currentPage"));
        }
        if (object.getIntValue("pageSize") > 0) {
            paging.setPageSize(object.getIntValue("pageSize"));
        }
        return paging;
    }

    /**
     * 获取总条数：PageHelper 分页查询的结果取其总数，其他列表取其长度
     */
    public static long getTotal(List<?> list) {
        if (list instanceof Page) {
            return ((Page<?>) list).getTotal();
        }
        return list == null ? 0 : list.size();
    }
}
