package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.MeConfig1;
import com.norlevio.bi.analysisreports.models.MeConfigExample1;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MeConfigMapper1 {
    long countByExample(MeConfigExample1 example);

    int deleteByExample(MeConfigExample1 example);

    int deleteByPrimaryKey(String id);

    int insert(MeConfig1 record);

    int insertSelective(MeConfig1 record);

    List<MeConfig1> selectByExample(MeConfigExample1 example);

    MeConfig1 selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") MeConfig1 record, @Param("example") MeConfigExample1 example);

    int updateByExample(@Param("record") MeConfig1 record, @Param("example") MeConfigExample1 example);

    int updateByPrimaryKeySelective(MeConfig1 record);

    int updateByPrimaryKey(MeConfig1 record);
}
