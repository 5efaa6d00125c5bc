// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.service;

import com.cisdi.nudgeplus.tmsbeans.beans.UserInfoResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth 登录。本地没有登录服务，没有任何授权码能换到用户：总是返回 null (调用方按登录失败处理)。
 */
public final class OAuthService {

    private static final Logger LOG = LoggerFactory.getLogger(OAuthService.class);

    private OAuthService() {
    }

    public static UserInfoResult getUserInfo(String appId, String appSecret, String code) {
        LOG.warn("OAuth code '{}' of app '{}' cannot be resolved offline", code, appId);
        return null;
    }
}
