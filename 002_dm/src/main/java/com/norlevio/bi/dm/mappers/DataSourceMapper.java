/*
 * Data-access contract for DataSource records, keyed by string id, with example-based lookup and a
 * map-filtered listing.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.DataSourceExample;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis builds the implementation of this interface.
 */
@Mapper
public interface DataSourceMapper {
    int deleteByPrimaryKey(String id);

    int insert(DataSource record);

    int insertSelective(DataSource record);

    List<DataSource> selectByExample(DataSourceExample example);

    DataSource selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(DataSource record);

    int updateByPrimaryKey(DataSource record);

    /**
     * The map's keys are read by the mapped statement.
     */
    List<DataSource> getAllDataSource(Map map);
}
