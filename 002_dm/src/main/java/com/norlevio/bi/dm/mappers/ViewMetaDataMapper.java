/*
 * Data-access contract for ViewMetaData rows, by their own string id or in bulk by their owning
 * view.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.ViewMetaData;
import com.norlevio.bi.dm.models.ViewMetaDataExample;

import java.util.List;

public interface ViewMetaDataMapper {
    int deleteByPrimaryKey(String id);


    /**
     * Removes the metadata rows of one view.
     */
    int deleteByViewId(String viewId);

    int insert(ViewMetaData record);

    int insertSelective(ViewMetaData record);

    List<ViewMetaData> selectByExample(ViewMetaDataExample example);

    ViewMetaData selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(ViewMetaData record);

    int updateByPrimaryKey(ViewMetaData record);
}
