/*
 * Receives SSL results relayed by the kernel: VAD start and end, audio buffers and progress.
 */
package app.ssl;

import com.quavador.lite.BaseListener;

/**
 * SSL 结果回调
 */
public interface SslListener extends BaseListener {
    void onProgress(int currentTime);

    void onBufferReceived(byte[] buffer);

    void onVadStart(String buffer);

    void onVadEnd(String buffer);
}
