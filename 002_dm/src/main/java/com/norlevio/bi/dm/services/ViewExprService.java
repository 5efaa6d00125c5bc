/*
 * Service contract for ViewExpr records and for applying a view's condition expressions.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;

import java.util.List;

public interface ViewExprService {

    int save(ViewExpr viewExpr);


    int delete(String id);


    int deleteByViewId(String viewId);


    ViewExpr findOne(String id);


    List<ViewExpr> findAll(ViewExprExample example);

    /**
     * Uses the operation type, the condition fields and the view data, and declares a checked
     * Exception.
     */
    String executeViewExp(String operType, JSONArray conditionFieldJsonArray, JSONObject viewData,View view) throws Exception;
}
