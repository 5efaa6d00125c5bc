/*
 * Service contract for managing DataSource records and checking a source described in JSON.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.DataSource;

import java.util.List;
import java.util.Map;

public interface DataSourceService{


    int save(DataSource dataSource);


    int delete(String id);


    DataSource findOne(String id);


    List<DataSource> findAll(Map map);

    /**
     * Declares a checked Exception, so callers must catch or pass on check failures.
     */
    String checkSource(JSONObject json) throws Exception;
}
