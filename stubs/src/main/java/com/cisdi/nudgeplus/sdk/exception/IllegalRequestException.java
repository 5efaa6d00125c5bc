// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.sdk.exception;

import com.cisdi.nudgeplus.tmsbeans.beans.BaseResult;

/**
 * 请求被拒绝 (错误结果)
 */
public class IllegalRequestException extends RuntimeException {

    public IllegalRequestException(BaseResult errorResult) {
        super(errorResult.getErrcode() + ": " + errorResult.getErrmsg());
    }
}
