/*
 * Stores deletion log entries and lists them. save gives each entry a generated id before
 * inserting it, and turns an insert failure into a replacement message for the caller instead of
 * throwing.
 */
package com.norlevio.bi.dm.services.impl;

import com.norlevio.bi.dm.mappers.DmLogMapper;
import com.norlevio.bi.dm.models.DmLog;
import com.norlevio.bi.dm.models.DmLogExample;
import com.norlevio.bi.dm.services.DmLogService;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;
import com.x3platform.messages.MessageObject;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 删除数据日志服务实现接口
 */
@Service
public class DmLogServiceImpl implements DmLogService {

    @Autowired
    private DmLogMapper dmLogMapper;

    Logger logger = LoggerFactory.getLogger(DmLogServiceImpl.class);

    @Override
    public String save(DmLog entity, String str) {
        // The id is always overwritten, so any id on the incoming entity is discarded.
        entity.setId(DigitalNumberContext.generate("Key_Guid"));
        try {
            dmLogMapper.insert(entity);
            return str;
        } catch (Exception e) {
            logger.error("Error:{}", e.getMessage());
            // On failure, the caller's str is replaced by the MessageObject.stringify output with
            // code "0", wrapped in braces. It says the deletion succeeded but the log failed.
            // Commas are stripped from the exception message, and a null message becomes empty.
            str = "{" + MessageObject.stringify("0", "删除数据成功,但记录日志失败,失败原因:".concat(StringUtils.defaultString(e.getMessage()).replaceAll(",", "")), true) + "}";
            return str;
        }
    }

    @Override
    public int delete(String id) {
        return 0;
    }

    @Override
    public DmLog findOne(String id) {
        return null;
    }

    @Override
    @DataSourceName("ami-bi")
    public List<DmLog> findAll(DmLogExample exmple) {
        return dmLogMapper.selectByExample(exmple);
    }
}
