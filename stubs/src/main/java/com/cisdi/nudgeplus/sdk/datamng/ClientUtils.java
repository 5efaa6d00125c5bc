// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.datamng;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.cisdi.nudgeplus.tmsbeans.beans.BaseResult;
import com.cisdi.nudgeplus.tmsbeans.beans.ResultWapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端工具。不连网络：在内存中保存已发放的 access_token 和已发送的消息。
 */
public final class ClientUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ClientUtils.class);

    /** 无效的 access_token */
    public static final int ERR_INVALID_TOKEN = 1;

    /** 请求的数据不存在 */
    public static final int ERR_NOT_FOUND = 2;

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    /** 按字段序列化消息对象 (消息模型只有 setter) */
    private static final SerializeConfig FIELD_CONFIG = new SerializeConfig(true);

    private ClientUtils() {
    }

    /**
     * GET 请求。本地没有成员目录，access_token 有效时回答“不存在”，无效时回答“无效的 access_token”。
     */
    public static <T extends BaseResult> ResultWapper<T> get(String path, Map<String, String> queryParams, Class<T> resultType) {
        BaseResult error = isIssued(queryParams.get("access_token"))
                ? new BaseResult(ERR_NOT_FOUND, "not found: " + path)
                : new BaseResult(ERR_INVALID_TOKEN, "invalid access_token");
        LOG.info("GET {} -> {} {}", path, error.getErrcode(), error.getErrmsg());
        return new ResultWapper<>(null, error);
    }

    /**
     * 发放一个新的 access_token
     */
    public static String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.add(token);
        return token;
    }

    /**
     * access_token 是否由本工具发放
     */
    public static boolean isIssued(String token) {
        return token != null && TOKENS.contains(token);
    }

    /**
     * 发送消息：token 有效时记录 {"kind","to","message"} 并返回 {"errcode":0,"errmsg":"ok"}，
     * 否则返回错误结果。to 为 null 表示发给全部订阅者。
     */
    public static String send(String kind, List<?> to, Object message, String token) {
        JSONObject result = new JSONObject(true);
        if (!isIssued(token)) {
            result.put("errcode", ERR_INVALID_TOKEN);
            result.put("errmsg", "invalid access_token");
            LOG.warn("{} refused: invalid access_token", kind);
            return result.toJSONString();
        }
        JSONObject record = new JSONObject(true);
        record.put("kind", kind);
        record.put("to", to);
        record.put("message", JSON.parse(JSON.toJSONString(message, FIELD_CONFIG)));
        String text = record.toJSONString();
        SENT.add(text);
        LOG.info("sent {}", text);

        result.put("errcode", 0);
        result.put("errmsg", "ok");
        return result.toJSONString();
    }

    /**
     * 已发送的消息记录 (JSON 文本，按发送顺序)
     */
    public static List<String> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
