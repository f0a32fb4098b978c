/*
 * Lets a handler report init status, VAD boundaries, audio buffers, progress and errors.
 */
package app.ssl;

import com.quavador.AIError;

/**
 * SSL 结果回调
 */
public interface SslResultCallback {
    void onInit(int status);

    void onVadStart(String buffer);

    void onBufferReceived(byte[] buffer);

    void onProgress(int num);

    void onVadEnd(String vadBuffer);

    void onError(AIError error);
}
