// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.service;

import com.cisdi.nudgeplus.sdk.datamng.ClientUtils;
import com.cisdi.nudgeplus.tmsbeans.model.NewsMsg;
import com.cisdi.nudgeplus.tmsbeans.model.RichMsg;

/**
 * 服务号消息 (发给全部订阅者)。返回 JSON 结果文本，errcode 为 0 表示成功。
 */
public final class ServiceMessageService {

    private ServiceMessageService() {
    }

    public static String sendRichMsg(RichMsg richMsg, String accessToken) {
        return ClientUtils.send("service.rich", null, richMsg, accessToken);
    }

    public static String sendNewsMsg(NewsMsg newsMsg, String accessToken) {
        return ClientUtils.send("service.news", null, newsMsg, accessToken);
    }
}
