package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.TSysUserQingtui1;
import com.norlevio.bi.analysisreports.models.TSysUserQingtuiExample1;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TSysUserQingtuiMapper1 {
    long countByExample(TSysUserQingtuiExample1 example);

    int deleteByExample(TSysUserQingtuiExample1 example);

    int deleteByPrimaryKey(String id);

    int insert(TSysUserQingtui1 record);

    int insertSelective(TSysUserQingtui1 record);

    List<TSysUserQingtui1> selectByExample(TSysUserQingtuiExample1 example);

    TSysUserQingtui1 selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") TSysUserQingtui1 record, @Param("example") TSysUserQingtuiExample1 example);

    int updateByExample(@Param("record") TSysUserQingtui1 record, @Param("example") TSysUserQingtuiExample1 example);

    int updateByPrimaryKeySelective(TSysUserQingtui1 record);

    int updateByPrimaryKey(TSysUserQingtui1 record);
}
