/*
 * Data-access contract for View records by string id, including a combined listing of tables and
 * views.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExample;

import java.util.List;
import java.util.Map;

public interface ViewMapper {

    int deleteByPrimaryKey(String id);

    int insert(View record);

    int insertSelective(View record);

    List<View> selectByExample(ViewExample example);

    /**
     * Returns View objects even for the table entries.
     */
    List<View> selectAllTableAndView(Map map);

    View selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(View record);

    int updateByPrimaryKey(View record);
}
