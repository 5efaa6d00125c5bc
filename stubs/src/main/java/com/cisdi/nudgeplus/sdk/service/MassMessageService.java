// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.service;

import com.cisdi.nudgeplus.sdk.datamng.ClientUtils;
import com.cisdi.nudgeplus.tmsbeans.model.NewsMsg;
import com.cisdi.nudgeplus.tmsbeans.model.RichMsg;

import java.util.List;

/**
 * 群发消息 (发给指定用户)。返回 JSON 结果文本，errcode 为 0 表示成功。
 */
public final class MassMessageService {

    private MassMessageService() {
    }

    public static String sendNewsMsg(List<?> userList, NewsMsg newsMsg, String accessToken) {
        return ClientUtils.send("mass.news", userList, newsMsg, accessToken);
    }

    public static String sendRichMsg(List<?> userList, RichMsg richMsg, String accessToken) {
        return ClientUtils.send("mass.rich", userList, richMsg, accessToken);
    }
}
