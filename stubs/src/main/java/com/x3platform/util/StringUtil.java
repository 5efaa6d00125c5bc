// Stand-in for the x3platform host API (StringUtil), written from this project's callers.
package com.x3platform.util;

import com.alibaba.fastjson.JSON;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 是否为 null 或空字符串
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * 转义为可放在 JSON 字符串引号内的文本，null 得到空字符串
     */
    public static String toSafeJson(String text) {
        if (text == null) {
            return "";
        }
        String quoted = JSON.toJSONString(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 从 startIndex 起截取 length 个字符 (超出末尾时截到末尾)
     */
    public static String substring(String text, int startIndex, int length) {
        int endIndex = Math.min(text.length(), startIndex + length);
        return text.substring(startIndex, endIndex);
    }
}
