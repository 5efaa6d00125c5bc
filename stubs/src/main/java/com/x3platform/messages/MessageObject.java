// Stand-in for the x3platform host API (MessageObject), written from this project's callers.
package com.x3platform.messages;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 返回消息：{"message":{"returnCode":代码,"value":"文本"}}。
 */
public final class MessageObject {

    private MessageObject() {
    }

    /**
     * 返回完整的 JSON 对象文本
     */
    public static String stringify(String returnCode, String value) {
        return stringify(returnCode, value, false);
    }

    /**
     * fragment 为 true 时只返回 "message":{...} 片段，由调用方放进 { ... } 中
     */
    public static String stringify(String returnCode, String value, boolean fragment) {
        JSONObject message = new JSONObject(true);
        message.put("returnCode", toCode(returnCode));
        message.put("value", value);

        String text = "\"message\":" + JSON.toJSONString(message, SerializerFeature.WriteMapNullValue);
        return fragment ? text : "{" + text + "}";
    }

    /**
     * 数字形式的代码写成数字，其他原样写成字符串
     */
    private static Object toCode(String returnCode) {
        try {
            return Integer.valueOf(returnCode.trim());
        } catch (RuntimeException ex) {
            return returnCode;
        }
    }
}
