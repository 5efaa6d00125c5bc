package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;

import java.util.List;
import java.util.Map;

public interface TableService {

    String save(Table table, List colInfo, String dataSourceInfo);

    /**
     * Returns a String result rather than a row count.
     */
    String delete(String tableId, String dataSourceId);

    Table findOne(String id);



    List<Map> getPrimaryKey(Table table);

    List<Map> getTableInfo(Map json);

    List<Map> getAllTable(Map json);

    /**
     * All four arguments are strings, so their order matters: data source id, table name, primary
     * key, table id.
     */
    String findAllData(String dataSourceId,String tableName,String primaryKey,String tableId);

    String importExcel(List colInfo, String tableId);

    String deleteData(String tableName, String id);

    /**
     * The Boolean is boxed, so callers may pass null.
     */
    String saveTableData(String tableId, JSONArray coDetail, String rowNum, Boolean state);

    void update(JSONObject table);

    /**
     * There are two findAll overloads, so a bare null argument is ambiguous without a cast.
     */
    List<Table> findAll(Map json);

    List<Table> findAll(TableExample example);

}
