// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.beans;

/**
 * access_token 结果；expires_in 为有效期 (秒)。
 */
public class TokenResult extends BaseResult {

    private final String access_token;

    private final long expires_in;

    public TokenResult(String accessToken, long expiresIn) {
        this.access_token = accessToken;
        this.expires_in = expiresIn;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAccessToken() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
