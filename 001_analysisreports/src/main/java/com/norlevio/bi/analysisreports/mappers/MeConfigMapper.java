/*
 * Declares MyBatis count, delete, insert, select and update calls on MeConfig rows, each picked by
 * a String id or by a MeConfigExample. No SQL is attached by annotation here.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.MeConfig;
import com.norlevio.bi.analysisreports.models.MeConfigExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MeConfigMapper {
    long countByExample(MeConfigExample example);

    int deleteByExample(MeConfigExample example);

    int deleteByPrimaryKey(String id);

    int insert(MeConfig record);

    int insertSelective(MeConfig record);

    List<MeConfig> selectByExample(MeConfigExample example);

    MeConfig selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") MeConfig record, @Param("example") MeConfigExample example);

    int updateByExample(@Param("record") MeConfig record, @Param("example") MeConfigExample example);

    int updateByPrimaryKeySelective(MeConfig record);

    int updateByPrimaryKey(MeConfig record);
}
