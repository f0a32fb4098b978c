/*
 * Turns the outcome of one HTTP request into a single CopyCallback.notifyStatus call with a code,
 * body and optional exception.
 */
package app.cloud;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.common.Log;

import java.io.IOException;

/**
 * status请求回调
 */
public final class CopyStatusCallback implements HttpCallback {
    public CopyCallback callback;

    public CopyStatusCallback(CopyCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(HttpRequest request, IOException e) {
        Log.i("CloudVoiceCopyKernel", "onFailure() e = " + e.toString());
        // A transport failure gives code -1, an empty body and the IOException.
        CopyCallback.notifyStatus(callback, -1, "", e);
    }

    @Override
    public final void onResponse(HttpResponse response) {
        int code = response.getCode();
        Log.i("CloudVoiceCopyKernel", "onResponse()  code = " + code + "，response = " + response.toString());
        if (code == 200) {
            CopyCallback.notifyStatus(callback, 0, response.getBody(), null);
        } else {
            // Every non-200 status, such as 404 or 500, becomes -1 like a failure, but keeps the
            // body and passes a null exception.
            CopyCallback.notifyStatus(callback, -1, response.getBody(), null);
        }
    }
}
