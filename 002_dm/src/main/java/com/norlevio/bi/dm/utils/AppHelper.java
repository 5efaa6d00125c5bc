package com.norlevio.bi.dm.utils;

import com.alibaba.fastjson.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Paging and reply helpers for the controllers.
 */
public class AppHelper {

    /**
     * Starts PageHelper paging for the next query from the request parameters page and pageSize
     * (the request body is already read by the controller). Without them the query is not paged.
     */
    public static void startPage(HttpServletRequest request) {
        String page = request.getParameter("page");
        String pageSize = request.getParameter("pageSize");
        if (StringUtils.isNotBlank(page) && StringUtils.isNotBlank(pageSize)) {
            PageHelper.startPage(Integer.parseInt(page.trim()), Integer.parseInt(pageSize.trim()));
        }
    }

    /**
     * Puts the total row count of the query in the X-Total-Count response header.
     */
    public static void endPage(List<?> list, HttpServletResponse response) {
        response.setHeader("X-Total-Count", String.valueOf(new PageInfo<>(list).getTotal()));
    }

    /**
     * {"data":..., code 0}
     */
    public static String onSuccess(Object data) {
        return "{\"data\":" + JSON.toJSONString(data) + ","
                + MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    /**
     * {code 0, the message}
     */
    public static String onSuccess(String message) {
        return "{" + MessageObject.stringify("0", message, true) + "}";
    }

    /**
     * {the code, the message}
     */
    public static String onError(int code, String message) {
        return "{" + MessageObject.stringify(String.valueOf(code), message, true) + "}";
    }
}
