/*
 * Data-access contract for ViewExpr rows, by their own string id or in bulk by their owning view.
 */
package com.norlevio.bi.dm.mappers;

import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;

import java.util.List;

public interface ViewExprMapper {
    int deleteByPrimaryKey(String id);

    /**
     * Removes the expression rows of one view.
     */
    int deleteByViewId(String viewId);

    int insert(ViewExpr record);

    int insertSelective(ViewExpr record);

    List<ViewExpr> selectByExample(ViewExprExample example);

    ViewExpr selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(ViewExpr record);

    int updateByPrimaryKey(ViewExpr record);
}
