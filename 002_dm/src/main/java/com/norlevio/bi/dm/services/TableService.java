/*
 * Service contract for table definitions and their data. It covers saving with column info,
 * deleting, listing, key and column queries, paged data, Excel import and row edits.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;

import java.util.List;
import java.util.Map;

public interface TableService {

    /**
     * editType tells the implementation which kind of save to run.
     */
    String save(Table table, List colInfo, String editType);

    /**
     * The table is named by one combined id-and-name string.
     */
    String delete(String idAndName, String str);

    Table findOne(String id);



    List<Map> getPrimaryKey(Table table);

    List<Map> getTableInfo(Map json);

    List<Map> getAllTable(Map json);

    /**
     * Page and pageSize come as strings.
     */
    String findAllData(String tableId,String searchParams,String page,String pageSize);

    String importExcel(List colInfo, String tableId);

    String deleteData(String tableId, String record);

    /**
     * isNewAdd marks whether the row is new.
     */
    String saveTableData(String tableId, JSONArray array, String id, Boolean isNewAdd);

    void update(JSONObject table);

    List<Table> findAll(Map json);

    List<Table> findAll(TableExample example);

}
