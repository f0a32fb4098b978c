/*
 * Sends a text-to-speech request as a JSON POST through the shared AIHttpClient instance and
 * passes the response back to a BufferCallback. Each call to send wraps its callback in a new
 * ResponseListener, so requests in flight keep separate callbacks. All public methods are
 * synchronized on the client instance.
 */
package app.tts.http;

import android.content.Context;
import android.util.Log;

import app.http.AIHttpClient;
import app.http.HttpCallback;

import java.util.Map;

public class TtsHttpClient {

    public static final String TAG = "CloudTTSHttpClient";
    public Context context;

    public TtsHttpClient(Context context) {

        this.context = context;
    }

    public synchronized void connect() {

    }

    public synchronized void open(String url, BufferCallback callback) {

    }

    /**
     * The message is posted as-is. Response bytes and errors come back later through the listener,
     * not as a return value.
     */
    public synchronized void send(String url, String message, BufferCallback callback) {

        AIHttpClient.getInstance().postJson(url, message, null, new ResponseListener(callback));
    }

    public synchronized void destroy() {
        Log.d(TAG, "destroy");
    }

    /**
     * Turns HttpCallback events into calls on the BufferCallback given to send. If that callback
     * is null, data is dropped, and errors are only logged.
     */
    private class ResponseListener implements HttpCallback {

        public BufferCallback callback;

        public ResponseListener(BufferCallback callback) {

            this.callback = callback;
        }

        @Override
        public boolean onHeaders(Map<String, Object> headers) {
            return false;
        }

        @Override
        public void onData(byte[] data, int length) {
            if (callback != null)
                callback.onBufferReceived(data, length);
        }

        @Override
        public void onError(int code, String message) {
            // The error is logged before the null check, so failures show in the log even when no
            // callback is set.
            Log.d(TAG, "CTTS.ERROR onFailure: " + message);
            if (callback != null)
                callback.onError(code, message);
        }
    }

}
