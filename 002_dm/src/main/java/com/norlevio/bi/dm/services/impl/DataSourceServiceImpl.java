/*
 * Manages stored database connection definitions and announces each change through the Spring
 * application context. save and delete write through the data source mapper, then publish a
 * DatasourceConfigEvent whose parameter map has operaType "saveOrUpdate" or "delete", so listeners
 * for that event see every change. checkSource stands apart from these: it builds a JDBC URL from
 * request fields and reports whether a connection opens, without touching stored records.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.event.DatasourceConfigEvent;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.services.DataSourceService;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 数据源信息 服务实现类
 */
@Service
public class DataSourceServiceImpl implements DataSourceService {

    @Autowired
    private DataSourceMapper dataSourceMapper;

    /**
     * Used by save and delete to publish DatasourceConfigEvent after each write.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Override
    @DataSourceName("ami-bi")
    public int save(DataSource entity) {

        Date nowTime = DateUtil.getDate();

        // StringUtils.isEmpty treats null and "" alike, so either one creates a new record with a
        // generated key and a creation date.
        if(StringUtils.isEmpty(entity.getId())){ // 如果主键为空,则新增

            entity.setId(DigitalNumberContext.generate("Key_Guid"));
            entity.setCreatedDate(nowTime);

            dataSourceMapper.insert(entity);
        }else { // 修改时只修改需要修改的字段,避免修改不必要的字段造成的数据异常
            entity.setModifiedDate(nowTime);
            dataSourceMapper.updateByPrimaryKeySelective(entity);
        }

        // Built after the write, so a new record's generated id is the one sent. The key names
        // differ from the entity's: getUsername goes under "userName", getPassword under "pwd" and
        // getStatus under "state". The method always returns 1 and does not pass on mapper row
        // counts.
        Map paramMap = new HashMap<>();
        paramMap.put("id", entity.getId());
        paramMap.put("type", entity.getType());
        paramMap.put("sourceName", entity.getName());
        paramMap.put("server", entity.getServer());
        paramMap.put("port", entity.getPort());
        paramMap.put("service", entity.getService());
        paramMap.put("userName", entity.getUsername());
        paramMap.put("pwd", entity.getPassword());
        paramMap.put("state", entity.getStatus());
        paramMap.put("operaType", "saveOrUpdate");
        applicationContext.publishEvent(new DatasourceConfigEvent(this, paramMap, "datasource"));

        return 1;
    }

    @Override
    @DataSourceName("ami-bi")
    public int delete(String ids) {

        // Each comma-separated id is deleted and announced on its own. Listeners get one delete
        // event per id, even for an id that had no stored row.
        String[] arrId = ids.split(",");
        for (String id : arrId) {
            dataSourceMapper.deleteByPrimaryKey(id);

            Map paramMap = new HashMap<>();
            paramMap.put("id", id);
            paramMap.put("operaType", "delete");
            applicationContext.publishEvent(new DatasourceConfigEvent(this, paramMap, "datasource"));
        }

        return 1;
    }

    @Override
    @DataSourceName("ami-bi")
    public DataSource findOne(String id) {
        return dataSourceMapper.selectByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public List<DataSource> findAll(Map map) {
        return dataSourceMapper.getAllDataSource(map);
    }

    @Override
    public String checkSource(JSONObject req) {
        // The result is "success" when a connection opens, and "false" on any exception, including
        // a driver class that cannot be loaded.
        String str = "success";
        String type = req.getString("type");
        String server = req.getString("server");
        String port = req.getString("port");
        String service = req.getString("service");
        String username = req.getString("username");
        String password = req.getString("password");

        //拼接jdbc url地址
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:");
        jdbcUrl.append(type);

        //判断数据库的类型
        String driver = "";
        if ("oracle".equals(type)) {
            driver = "oracle.jdbc.OracleDriver";
            jdbcUrl.append(":thin:@");
            jdbcUrl.append(server);
            jdbcUrl.append(":");
            jdbcUrl.append(port);
            jdbcUrl.append("/");
            jdbcUrl.append(service);
        } else if ("mysql".equals(type)) {
            driver = "com.mysql.jdbc.Driver";
            jdbcUrl.append("://");
            jdbcUrl.append(server);
            jdbcUrl.append(":");
            jdbcUrl.append(port);
            jdbcUrl.append("/");
            jdbcUrl.append(service);
        }

        // The connection serves only as a probe and is closed in finally. A failure while closing
        // is printed and does not change the result.
        Connection connection = null;
        try {
            Class.forName(driver);
            connection = DriverManager.getConnection(jdbcUrl.toString(), username, password);
        } catch (Exception e) {
            str = "false";
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

}
