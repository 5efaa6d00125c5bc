/*
 * Service contract for ViewMetaData records and for applying edited metadata to a view.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONArray;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewMetaData;
import com.norlevio.bi.dm.models.ViewMetaDataExample;

import java.util.List;

public interface ViewMetaDataService {


    int save(ViewMetaData viewMetaData);


    int delete(String id);

    int deleteByViewId(String viewId);


    ViewMetaData findOne(String id);


    List<ViewMetaData> findAll(ViewMetaDataExample example);

    /**
     * Applies the editMeta array to the view according to operType, and declares a checked
     * Exception.
     */
    String executeViewMeta(String operType, JSONArray editMeta,View view) throws Exception;
}
