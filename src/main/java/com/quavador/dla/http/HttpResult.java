/*
 * Holds the outcome of a synchronous HTTP call: a success flag, the status code, the error body
 * and the success body. The client's response parsing fills these in step by step.
 */
package com.quavador.dla.http;

/**
 * HttpResult类，封装HTTP返回数据相关
 */
public final class HttpResult {
    /**
     * 是否成功
     */
    private boolean success = false;
    /**
     * 错误码
     */
    private int code = 0;
    /**
     * 错误消息
     */
    private String errorMsg;
    /**
     * 结果
     */
    private String result;

    public HttpResult() {
    }


    public final boolean isSuccess() {
        return success;
    }

    /**
     * Success can only be switched on; nothing here sets it back to false.
     */
    public final void markSuccess() {
        success = true;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }


    /**
     * The error text has no getter; it shows only through toString.
     */
    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    public final String getResult() {
        return result;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    @Override
    public final String toString() {
        return "HttpResult{" +
                "isSuccess=" + success +
                ", code=" + code +
                ", errorMsg=" + "'" + errorMsg + "'" +
                ", result=" + "'" + result + "'" +
                '}';
    }
}
