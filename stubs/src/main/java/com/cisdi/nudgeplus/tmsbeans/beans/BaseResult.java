// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.beans;

/**
 * 接口结果：errcode 为 0 表示成功，否则 errmsg 说明原因。
 */
public class BaseResult {

    private int errcode;

    private String errmsg;

    public BaseResult() {
    }

    public BaseResult(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
