/*
 * Service contract for TableMetaData rows, by id, by owning table, or by data source name and
 * table name.
 */
package com.norlevio.bi.dm.services;

import com.norlevio.bi.dm.models.TableMetaData;
import com.norlevio.bi.dm.models.TableMetaDataExample;

import java.util.List;

public interface TableMetaDataService {

    int save(TableMetaData tableMetaData);


    /**
     * Unlike deleteByTableId, declares a checked Exception.
     */
    int delete(String id) throws Exception;

    int deleteByTableId(String tableId);


    TableMetaData findOne(String id);


    List<TableMetaData> findAll(TableMetaDataExample example);

    /**
     * Looks up by data source name, not id.
     */
    List findAllByDataSourceAndTableName(String datasourceName, String tableName);
}
