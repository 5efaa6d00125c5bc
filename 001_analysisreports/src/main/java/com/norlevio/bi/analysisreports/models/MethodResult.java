/*
 * Carries an outcome. ok() and failed() are the only ways to set success and message, and
 * setResult attaches a result afterwards.
 */
package com.norlevio.bi.analysisreports.models;

/**
 * 方法执行结果: 成功与否、失败原因及成功时附带的结果对象
 */
public class MethodResult {
    private boolean success;

    private String message;

    private Object result;

    public static MethodResult ok() {
        MethodResult r = new MethodResult();
        r.success = true;
        return r;
    }

    /**
     * success stays false, so failed(null) is still a failure, just with a null message.
     */
    public static MethodResult failed(String message) {
        MethodResult r = new MethodResult();
        r.message = message;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
