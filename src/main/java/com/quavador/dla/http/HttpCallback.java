package com.quavador.dla.http;

/**
 * HttpCallback
 */
public class HttpCallback {
    /**
     * 请求成功
     *
     * @param response
     * @param lenght
     */
    public void onSuccess(byte[] response, int lenght) {

    }

    /**
     * 请求失败
     *
     * @param errCode
     * @param msg
     */
    public void onError(int errCode, String msg) {

    }
}
