// Stand-in for the engine library's native kernel behind app.ssl.SslKernel (the handler it starts, also stopped process-wide by the voice-copy engine).
package app.core.bus;

import app.engine.config.StartParams;
import app.params.BaseConfig;
import app.ssl.SslKernelHandler;
import app.ssl.SslResultCallback;

import com.quavador.export.SpeechEnergy;

/**
 * Follows the speech in the 16 kHz mono PCM it is fed between start and stop: onVadStart at the
 * first frame of speech, every buffer fed during speech through onBufferReceived, onVadEnd after
 * the end silence, and onProgress with the milliseconds of audio fed since start.
 */
public class CustomTtsSource implements SslKernelHandler {
    private static CustomTtsSource instance;

    private SpeechEnergy energy;
    private SslResultCallback callback;
    private BaseConfig nativeConfig;
    private long fedMs;

    public static synchronized CustomTtsSource getInstance() {
        if (instance == null) {
            instance = new CustomTtsSource();
        }
        return instance;
    }

    @Override
    public synchronized void start(StartParams startParams, SslResultCallback resultCallback) {
        callback = resultCallback;
        energy = new SpeechEnergy(1, 0);
        fedMs = 0;
        callback.onInit(0);
    }

    // Settings for the running kernel, kept for the next start.
    @Override
    public synchronized void onNativeEvent(BaseConfig config) {
        nativeConfig = config;
    }

    @Override
    public synchronized void onAudio(byte[] audioData) {
        if (callback == null || audioData == null) {
            return;
        }
        boolean speaking = energy.inUtterance();
        for (byte[] frame : energy.frames(audioData, audioData.length)) {
            fedMs += SpeechEnergy.FRAME_MS;
            boolean before = energy.inUtterance();
            if (energy.track(SpeechEnergy.rms(frame)) != null) {
                callback.onVadEnd("");
            } else if (!before && energy.inUtterance()) {
                callback.onVadStart("");
                speaking = true;
            }
        }
        if (speaking) {
            callback.onBufferReceived(audioData);
        }
        callback.onProgress((int) fedMs);
    }

    @Override
    public synchronized void cancel() {
        callback = null;
    }

    @Override
    public synchronized void stop() {
        if (callback != null && energy.inUtterance()) {
            callback.onVadEnd("");
        }
        callback = null;
    }
}
