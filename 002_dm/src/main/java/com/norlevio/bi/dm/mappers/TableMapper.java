/*
 * Data-access contract for Table records by string id, with selection by TableExample or by a
 * free-form filter map.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.TableExample;

import java.util.List;
import java.util.Map;

public interface TableMapper {
    int deleteByPrimaryKey(String id);

    int insert(Table record);

    int insertSelective(Table record);

    List<Table> selectByExample(TableExample example);

    Table selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Table record);

    int updateByPrimaryKey(Table record);

    /**
     * The map's keys are read by the mapped statement.
     */
    List<Table> getAllTable(Map map);

}
