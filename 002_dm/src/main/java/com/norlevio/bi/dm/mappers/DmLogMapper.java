/*
 * Data-access contract for DmLog entries: insert, read, update and delete by string id, or list by
 * a DmLogExample.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.DmLogExample;

import java.util.List;

public interface DmLogMapper {
    int deleteByPrimaryKey(String id);

    int insert(DmLog record);

    int insertSelective(DmLog record);

    List<DmLog> selectByExample(DmLogExample example);

    DmLog selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(DmLog record);

    int updateByPrimaryKey(DmLog record);
}
