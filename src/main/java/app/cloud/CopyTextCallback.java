/*
 * Turns the outcome of one HTTP request into a single CopyCallback.notifyText call carrying a
 * code, a body and an optional exception.
 */
package app.cloud;

import app.core.http.HttpCallback;
import app.core.http.HttpRequest;
import app.core.http.HttpResponse;

import com.quavador.common.Log;

import java.io.IOException;

/**
 * copy文本请求回调
 */
public final class CopyTextCallback implements HttpCallback {
    public CopyCallback callback;

    public CopyTextCallback(CopyCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(HttpRequest request, IOException e) {
        Log.e("CloudVoiceCopyKernel", "onFailure() e = " + e.toString());
        // A transport failure is reported as code -1 with an empty body and the IOException.
        CopyCallback.notifyText(callback, -1, "", e);
    }

    @Override
    public final void onResponse(HttpResponse response) {
        int code = response.getCode();
        Log.i("CloudVoiceCopyKernel", "onResponse()  code = " + code + "，response = " + response.toString());
        if (code == 200) {
            CopyCallback.notifyText(callback, 0, response.getBody(), null);
        } else {
            // Any other status passes through unchanged with the body and a null exception, so a
            // 404 reply arrives as 404, not -1.
            CopyCallback.notifyText(callback, code, response.getBody(), null);
        }
    }
}
