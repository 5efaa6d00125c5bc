/*
 * Serves configuration values read from the MeConfig table as an in-memory name-to-value map. The
 * first getValue call loads the whole table through queryConfig and keeps it in configMap; later
 * calls read only that cached map, so rows changed afterwards are not seen until setConfigMap
 * replaces the map or clears it to null. queryConfig itself always runs a fresh query and does not
 * touch the cache.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.MeConfigMapper;
import com.norlevio.bi.analysisreports.models.MeConfig;
import com.norlevio.bi.analysisreports.models.MeConfigExample;
import com.norlevio.bi.analysisreports.services.ConfigService;
import com.x3platform.data.DataSourceName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigServiceImpl implements ConfigService {

    /**
     * *************************************************************
     *
     * 额外数据映射 Begin
     *
     * *************************************************************
     */

    public static final String keyWordsExpr1 = "keyWordsExpr1";
    public static final String keyWordsExpr2 = "keyWordsExpr2";
    public static final String total_num = "total_num";
    public static final String reportTitle = "reportTitle";

    public static final String title1 = "title1";
    public static final String title11 = "title11";
    public static final String title12 = "title12";
    public static final String title2 = "title2";
    public static final String sso2url = "sso2url";
    public static final String rstcfgpwd = "rstcfgpwd";

    /**
     * 推送到手机端的消息内容的图片
     */
    public static final String pushMsgImg = "pushMsgImg";
    /**
     * 推送消息里的阅读详情
     */
    public static final String readMore = "readMore";

    /**
     * 服务器域名前缀
     */
    public static final String serverHostPrefix = "serverHostPrefix";

    /**
     * *************************************************************
     *
     * 额外数据映射 End
     *
     * *************************************************************
     */

    @Autowired
    protected MeConfigMapper meConfigMapper;

    /**
     * Cache shared by every caller of this service bean; null means not yet loaded, and getValue
     * fills it on first use.
     */
    protected Map<String, String> configMap;

    /**
     * 根据键获取对应的的值
     *
     * @param key 键
     * @return 操作结果
     */
    @Override
    @DataSourceName("iobportDataSource")
    public String getValue(String key) {
        if (configMap == null) {
            // Loads once: the map is kept even if empty, so an empty config table is not queried
            // again and every key then returns null.
            configMap = queryConfig();
        }
        // A key absent from the table returns null.
        return configMap.get(key);
    }

    /**
     * 根据键获取对应的的值
     *
     * @param defaultValue  默认值
     * @param key 键
     * @return 操作结果
     */
    @Override
    @DataSourceName("iobportDataSource")
    public String getValue(String key, String defaultValue) {
        return defaultValue;
    }

    /**
     * 存在则保存配置
     *
     * @param key    键
     * @param value  值
     * @param update 是否更新
     */
    @Override
    @DataSourceName("iobportDataSource")
    public void saveConfigIfExist(String key, String value, boolean update) {

    }

    /**
     * 保存总数
     *
     * @param num 数量
     */
    @Override
    @DataSourceName("iobportDataSource")
    public void saveTotalNum(int num) {
    }

    /**
     * 将配置表的内容查出来，放在map中
     *
     * @return 操作结果
     */
    @Override
    @DataSourceName("iobportDataSource")
    public Map<String, String> queryConfig() {
        List<MeConfig> config = meConfigMapper.selectByExample(new MeConfigExample());
        // Sized to the row count; an empty result gives an empty map.
        Map<String, String> map = new HashMap<>(config.size());
        for (MeConfig meConfig1 : config) {
            // Rows sharing a name collapse to one entry, and the later row in query order wins
            // because put overwrites.
            map.put(meConfig1.getName(), meConfig1.getValue());
        }
        return map;
    }

    /**
     * 获取配置映射
     *
     * @return 操作结果
     */
    @Override
    public Map<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * 制定配置映射
     *
     * @param configMap 配置映射
     */
    @Override
    public void setConfigMap(Map<String, String> configMap) {
        // Passing null makes the next getValue reload from the table; passing a map makes getValue
        // serve it without querying.
        this.configMap = configMap;
    }
}
