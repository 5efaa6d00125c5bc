/*
 * Data-access contract for IntelligentData records keyed by string id, with example-based
 * selection and update in two forms.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;

import java.util.List;

public interface IntelligentDataMapper {
    int deleteByPrimaryKey(String id);

    int insert(IntelligentData record);

    int insertSelective(IntelligentData record);

    /**
     * The WithBLOBs forms also read or write the large-object columns that selectByExample and
     * updateByPrimaryKey leave out.
     */
    List<IntelligentData> selectByExampleWithBLOBs(IntelligentDataExample example);

    List<IntelligentData> selectByExample(IntelligentDataExample example);

    IntelligentData selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(IntelligentData record);

    int updateByPrimaryKeyWithBLOBs(IntelligentData record);

    int updateByPrimaryKey(IntelligentData record);
}
