// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.beans;

/**
 * 请求结果：成功时带结果对象，失败时带错误结果。
 */
public class ResultWapper<T extends BaseResult> {

    private final T result;

    private final BaseResult errorResult;

    public ResultWapper(T result, BaseResult errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    public boolean isError() {
        return errorResult != null;
    }

    public BaseResult getErrorResult() {
        return errorResult;
    }

    public T getResult() {
        return result;
    }
}
