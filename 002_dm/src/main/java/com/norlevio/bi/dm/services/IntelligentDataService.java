/*
 * Service contract for IntelligentData records and the chart data built from them. Callers pass a
 * record or a JSONObject of data settings. The service turns these into preview strings, formula
 * text, table previews and per-axis lists for line, bar, pie and scatter charts. The axis methods
 * return raw Lists.
 */
package com.norlevio.bi.dm.services;

import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IntelligentDataService {


    int save(IntelligentData intelligentData);


    int delete(String id);


    IntelligentData findOne(String id);


    List<IntelligentData> findAll(IntelligentDataExample example);

    /**
     * Builds a preview string from a record and its data settings.
     */
    String previewValue(IntelligentData intelligentData, JSONObject dataInfo);

    /**
     * 公式初始化
     */
    String getFormula(IntelligentData intelligentData);

    /**
     * 表数据预览
     */
    ArrayList<HashMap<String,String>> tablePreview(String choseMetaX, String choseMetaY, String choseDataSourceId, String choseTableId, String conditionStartId, String conditionEndId, String conditionMeta);

    /**
     * 折线图 条形图 Y轴
     */
    List getYLineData(JSONObject dataInfo);

    /**
     * 折线图 条形图  X轴
     */
    List getXLineData(JSONObject dataInfo);

    /**
     * 饼图数据结构
     */
    String getIntelligentData(IntelligentData intelligentData);

    /**
     * 饼图 比例
     */
    List getXYData(JSONObject dataInfo);

    /**
     * 散点图 X轴
     */
    List getRXLineData(JSONObject dataInfo);

    /**
     * 散点图 Y轴的name
     */
    List getYNameData(JSONObject dataInfo);
    /**
     * Builds a database preview string from a record and a JSON object.
     */
    String previewDatabaseValue(IntelligentData intelligentData, JSONObject json);

}
