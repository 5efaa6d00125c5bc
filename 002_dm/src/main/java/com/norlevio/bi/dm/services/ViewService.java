/*
 * Service contract for views. It saves a view with its metadata, conditions and data, and also
 * covers listing, paged data and source-level deletion.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExample;

import java.util.List;
import java.util.Map;

public interface ViewService {


    /**
     * The edit metadata, conditions and view data go in with the view in one call.
     */
    int save(View view,String operType, JSONArray editMeta, JSONArray condition, JSONObject viewData)throws Exception;


    int delete(String id);


    View findOne(String id);


    List<View> findAll(ViewExample example);

    List<View> findAllTableAndView(Map map);

    List<Map> findViewData(String viewId,String page,String pageSize);

    /**
     * Declares a checked Exception, as save and saveExist do.
     */
    String deleteViewForSource(View view)throws Exception;

    void saveExist(JSONObject req)throws Exception;

    void update(JSONObject req);
}
