// Stand-in for the x3platform host API (I18n), written from this project's callers.
package com.x3platform.globalization;

import java.util.HashMap;
import java.util.Map;

/**
 * 国际化文本。代码中使用的 msg_* 与 application_* 键有对应文本，其他键原样返回。
 */
public final class I18n {

    private static final Strings STRINGS = new Strings();

    private I18n() {
    }

    /**
     * 获取文本资源
     */
    public static Strings getStrings() {
        return STRINGS;
    }

    /**
     * 文本资源
     */
    public static final class Strings {

        private final Map<String, String> texts = new HashMap<>();

        private Strings() {
            texts.put("msg_query_success", "查询成功。");
            texts.put("msg_save_success", "保存成功。");
            texts.put("msg_delete_success", "删除成功。");
            texts.put("application_is_loading", "%s is loading.");
            texts.put("application_is_reloading", "%s is reloading.");
            texts.put("application_is_successfully_loaded", "%s is successfully loaded.");
        }

        /**
         * 获取键对应的文本，未定义的键原样返回
         */
        public String text(String key) {
            return texts.getOrDefault(key, key);
        }
    }
}
