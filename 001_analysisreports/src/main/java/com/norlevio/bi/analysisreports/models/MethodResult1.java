package com.norlevio.bi.analysisreports.models;

/**
 * 方法执行结果: 成功与否、失败原因及成功时附带的结果对象
 */
public class MethodResult1 {
    private boolean success;

    private String message;

    private Object result;

    public static MethodResult1 ok() {
        MethodResult1 r = new MethodResult1();
        r.success = true;
        return r;
    }

    public static MethodResult1 failed(String message) {
        MethodResult1 r = new MethodResult1();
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
