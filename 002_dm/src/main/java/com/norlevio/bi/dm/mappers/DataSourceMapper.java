package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.DataSourceExample;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis picks this up as a mapper.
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
     * Takes an untyped parameter map, whose keys the mapped statement reads by name.
     */
    List<DataSource> getAllDataSource(Map map);
}
