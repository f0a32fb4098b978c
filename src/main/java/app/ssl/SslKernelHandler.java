/*
 * Operations the SSL kernel thread forwards from its message queue: start with a result callback,
 * native events, audio, cancel and stop.
 */
package app.ssl;

import app.engine.config.StartParams;
import app.params.BaseConfig;

/**
 * SSL 内核处理接口
 */
public interface SslKernelHandler {

    void start(StartParams startParams, SslResultCallback resultCallback);


    void onNativeEvent(BaseConfig config);


    void onAudio(byte[] audioData);


    void cancel();


    void stop();
}
