/*
 * Declares MyBatis count, delete, insert, select and update calls on TSysUserQingtui rows, each
 * picked by a String id or by a TSysUserQingtuiExample. No SQL is attached by annotation here.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.TSysUserQingtui;
import com.norlevio.bi.analysisreports.models.TSysUserQingtuiExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * selectByPrimaryKey returns one object, so it yields null when no row has the id.
 * selectByExample, given criteria built with andOpenidEqualTo(o), finds rows by openid instead.
 */
public interface TSysUserQingtuiMapper {
    long countByExample(TSysUserQingtuiExample example);

    int deleteByExample(TSysUserQingtuiExample example);

    int deleteByPrimaryKey(String id);

    int insert(TSysUserQingtui record);

    int insertSelective(TSysUserQingtui record);

    List<TSysUserQingtui> selectByExample(TSysUserQingtuiExample example);

    TSysUserQingtui selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") TSysUserQingtui record, @Param("example") TSysUserQingtuiExample example);

    int updateByExample(@Param("record") TSysUserQingtui record, @Param("example") TSysUserQingtuiExample example);

    int updateByPrimaryKeySelective(TSysUserQingtui record);

    int updateByPrimaryKey(TSysUserQingtui record);
}
