/*
 * Service contract for writing, deleting and reading DmLog entries.
 */
package com.norlevio.bi.dm.services;

import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.DmLogExample;

import java.util.List;

public interface DmLogService {

    /**
     * 记录日志
     */
    String save(DmLog dmLog , String str);

    /**
     * Deletes one entry by id.
     */
    int delete(String id);

    DmLog findOne(String id);

    List<DmLog> findAll(DmLogExample example);
}
