/*
 * Pairs a fetched TokenResult with the moment it was wrapped, so callers can ask isExpired before
 * reusing the token.
 */
package com.norlevio.bi.analysisreports.models;

import com.cisdi.nudgeplus.tmsbeans.beans.TokenResult;

/**
 * 会不会存在获取时过期的情况
 */
public class TokenResultHolder {
    protected TokenResult tokenResult;
    protected long tokenCreateTime;//token创建时间
    protected long expiredTime = 2 * 60 * 60 * 1000;//获取的时候这个会重置为expires_in (秒) 的毫秒数


    /**
     * tokenResult must not be null, because its expires_in is read during construction.
     */
    public TokenResultHolder(TokenResult tokenResult) {
        super();
        this.tokenResult = tokenResult;
        tokenCreateTime = System.currentTimeMillis();
        // expires_in is in seconds; a non-positive one keeps the default of 2 * 60 * 60 * 1000 = 7,200,000.
        expiredTime = tokenResult.getExpires_in() > 0 ? tokenResult.getExpires_in() * 1000 : expiredTime;
    }

    public boolean isExpired() {
        // Example: expires_in 7200 gives 7,200,000 ms. The holder counts as expired once 7,200,000
        // ms have passed since construction, and reaching the boundary exactly already counts.
        if (System.currentTimeMillis() - tokenCreateTime >= expiredTime) {
            return true;
        }
        return false;
    }

    public TokenResult getTokenResult() {
        return tokenResult;
    }

    public long getTokenCreateTime() {
        return tokenCreateTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * A new lifetime is still measured from the original creation time, not from this call.
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
