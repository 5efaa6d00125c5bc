/*
 * Data-access contract for TableMetaData rows, by their own string id or in bulk by the table they
 * belong to.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.TableMetaDataExample;

import java.util.List;

public interface TableMetaDataMapper {

    int deleteByPrimaryKey(String id);

    /**
     * Removes the metadata rows of one table.
     */
    int deleteByTableId(String tableId);

    int insert(TableMetaData record);

    int insertSelective(TableMetaData record);

    List<TableMetaData> selectByExample(TableMetaDataExample example);

    TableMetaData selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(TableMetaData record);

    int updateByPrimaryKey(TableMetaData record);
}
