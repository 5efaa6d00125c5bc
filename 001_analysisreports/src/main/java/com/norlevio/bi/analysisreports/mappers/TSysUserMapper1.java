package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.TSysUser1;
import com.norlevio.bi.analysisreports.models.TSysUserExample1;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TSysUserMapper1 {
    long countByExample(TSysUserExample1 example);

    int deleteByExample(TSysUserExample1 example);

    int deleteByPrimaryKey(String id);

    int insert(TSysUser1 record);

    int insertSelective(TSysUser1 record);

    List<TSysUser1> selectByExample(TSysUserExample1 example);

    TSysUser1 selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") TSysUser1 record, @Param("example") TSysUserExample1 example);

    int updateByExample(@Param("record") TSysUser1 record, @Param("example") TSysUserExample1 example);

    int updateByPrimaryKeySelective(TSysUser1 record);

    int updateByPrimaryKey(TSysUser1 record);
}
