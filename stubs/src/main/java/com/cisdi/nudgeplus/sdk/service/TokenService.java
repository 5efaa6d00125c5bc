// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.service;

import com.cisdi.nudgeplus.sdk.datamng.ClientUtils;
import com.cisdi.nudgeplus.tmsbeans.beans.TokenResult;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * access_token 服务
 */
public final class TokenService {

    private static final Logger LOG = LoggerFactory.getLogger(TokenService.class);

    /** token 有效期：2 小时 (秒) */
    private static final long EXPIRES_IN = 2 * 60 * 60L;

    private TokenService() {
    }

    /**
     * 应用编号和密钥都不为空时发放 token，否则返回 null
     */
    public static TokenResult getToken(String appId, String appSecret) {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(appSecret)) {
            LOG.warn("no access_token: app id or app secret is blank");
            return null;
        }
        return new TokenResult(ClientUtils.issueToken(), EXPIRES_IN);
    }
}
