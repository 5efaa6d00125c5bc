// Stand-in for the x3platform host API (DigitalNumberContext), written from this project's callers.
package com.x3platform.digitalnumber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 流水号生成
 */
public final class DigitalNumberContext {

    /**
     * 最近一次视图编码使用的毫秒值，保证编码严格递增
     */
    private static long lastCodeMillis = 0;

    private DigitalNumberContext() {
    }

    /**
     * 按规则生成编号：Key_Guid 为带连字符的 GUID，Key_32DigitGuid 为 32 位十六进制数，
     * Table_Dm_View_Key_Code 为 "V" + 时间序号 (yyyyMMddHHmmssSSS，严格递增)，其他规则为 GUID
     */
    public static String generate(String ruleName) {
        if ("Key_32DigitGuid".equals(ruleName)) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        if ("Table_Dm_View_Key_Code".equals(ruleName)) {
            return "V" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(nextCodeMillis()));
        }
        return UUID.randomUUID().toString();
    }

    private static synchronized long nextCodeMillis() {
        lastCodeMillis = Math.max(System.currentTimeMillis(), lastCodeMillis + 1);
        return lastCodeMillis;
    }
}
