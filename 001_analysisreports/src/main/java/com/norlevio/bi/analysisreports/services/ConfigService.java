/*
 * Declares key-value configuration access, with read, save, query and whole-map get and set
 * operations.
 */
package com.norlevio.bi.analysisreports.services;

import java.util.Map;

public interface ConfigService {
    /**
     * Each constant's string equals the constant's own name, so the stored key is that name; pass
     * these to getValue and saveConfigIfExist rather than retyping them.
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
    public static final String pushMsgImg = "pushMsgImg";
    public static final String readMore = "readMore";
    public static final String serverHostPrefix = "serverHostPrefix";

    String getValue(String key);

    String getValue(String key, String defValue);

    void saveConfigIfExist(String key, String value, boolean create4notexist);

    void saveTotalNum(int num);

    Map<String, String> queryConfig();

    Map<String, String> getConfigMap();

    void setConfigMap(Map<String, String> configMap);
}
