/*
 * Adapts the SDK's cloud text-to-speech engine to ITtsEngine. init stores the TtsConfig and
 * callback, then creates the engine and a request intent that is reused for every request. Each
 * start fills that intent from the current config and asks the engine to synthesize. Audio,
 * phoneme, init and error events come back through the inner listener to the callback. A shared
 * stopped flag, set by stop and release and cleared by start, makes the listener drop audio that
 * arrives after a stop.
 */
package app.dm.local;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.export.config.AICloudTTSConfig;
import com.quavador.export.engines2.AICloudTTSEngine;
import com.quavador.export.intent.AICloudTTSIntent;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.libcomm.abslite.ITtsEngine;
import com.quavador.libcomm.bean.tts.TtsConfig;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.util.StringUtils;

/**
 * Wraps AICloudTTSEngine to comply with ITtsEngine.
 */
public class CloudTtsEngineProxy implements ITtsEngine {
    public static final String tag = LogTags.withTtsTag("CloudTtsProxyImpl");

    public AICloudTTSIntent intent;
    public AICloudTTSEngine engine;
    /**
     * volatile, so a write from stop or release is seen by whichever thread runs the listener
     * callbacks.
     */
    public volatile boolean stopped = false;
    public TtsConfig config;
    public ITtsCb callback;
    /**
     * An empty value means no server override is put on the request.
     */
    public String server = "";

    public static String getTag() {
        return tag;
    }

    @Override
    public void init(TtsConfig config, final ITtsCb callback) {
        Logger.logDebugObjects(tag, "init");
        this.config = config;
        this.callback = callback;
        createEngine();
    }

    @Override
    public void resetConfig(TtsConfig config) {
        // Only swaps the config. The change takes effect at the next start, which reads every
        // setting afresh; the engine is not recreated.
        this.config = config;
        Logger.logDebugObjects(tag, StringUtils.builder("resetConfig = ").append(this.config.toString()).toString());
    }

    private void createEngine() {
        // Releasing first means a repeated init replaces the engine rather than leaving the old
        // one alive.
        if (engine != null) {
            engine.release();
        }

        intent = new AICloudTTSIntent();
        engine = AICloudTTSEngine.createInstance();
        // The engine itself gets a default config; all per-request settings travel on the intent
        // built in start.
        AICloudTTSConfig inConfig = new AICloudTTSConfig.Builder().build();
        engine.init(inConfig, new CloudTtsListener());
    }

    @Override
    public int start(String plainText, String ssmlText, String bgAudio) {
        // init must have run first, because intent and config are used here without null checks.
        Logger.logDebugObjects(tag, StringUtils.builder("start uset ID = ").append(config.getUserId()).toString());
        stopped = false;
        // Non-empty SSML takes priority: plainText "hi" with ssmlText "" is sent as "hi" with type
        // text, while any non-empty ssmlText is sent with type ssml and plainText is ignored.
        boolean isSsml = !TextUtils.isEmpty(ssmlText);
        String textPackValue = "";
        if (isSsml) {
            textPackValue = ssmlText;
        } else {
            textPackValue = plainText;
        }

        intent.setAudioType(config.getAudioType());
        intent.setMp3Quality(config.getMp3Quality());
        intent.setRealBack(true);
        intent.setTextType(isSsml ? "ssml" : "text");
        intent.setSpeed(config.getSpeed());
        intent.setVolume(config.getVolume());
        intent.setSpeaker(config.getVoice());
        intent.setUserId(config.getUserId());
        intent.setSampleRate(config.getSampleRate());
        intent.setReturnPhone(config.isReturnPhone());
        if (!TextUtils.isEmpty(server)) {
            intent.setServer(server);
        }
        // After release the engine is null, so synthesis is skipped but 0 is still returned.
        if (engine != null) {
            engine.synthesize(intent, textPackValue, "1024");
        }
        return 0;
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(tag, "tts stop");
        stopped = true;
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void release() {
        Logger.logDebugObjects(tag, "release");
        stopped = true;
        if (engine != null) {
            engine.stop();
            engine.release();
            engine = null;
        }
    }

    @Override
    public void setServer(String addr) {
        this.server = addr;
    }

    private class CloudTtsListener implements AITTSListener {
        @Override
        public void onInit(int status) {
            deliverInit(status);
            Logger.logSampledDefault(tag, StringUtils.concat("初始化完成，返回值：", status));
        }

        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] buffer) {
            // Audio that arrives after stop or release is discarded before it reaches the
            // callback.
            if (stopped) {
                return;
            }
            if (buffer != null && buffer.length > 0) {
                int len = buffer.length;
                Logger.logDebugObjects(tag, StringUtils.concat("onBufferReceived = ", len));
                // The bytes are copied into a fresh array before delivery, so the callback holds
                // its own buffer.
                byte[] data = new byte[len];
                System.arraycopy(buffer, 0, data, 0, len);
                deliverBuffer(data);
            } else {
                // A null or empty chunk is delivered as a zero-length array, never as null.
                deliverBuffer("".getBytes());
            }
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
        }

        @Override
        public void onCompletion(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId, AIError error) {
            deliverError(error.getErrId(), error.getError());
        }

        @Override
        public void onTimestampReceived(byte[] timestamps, int len) {
        }

        @Override
        public void onPhonemesDataArrived(String utteranceId, String phonemes) {
            if (callback != null) {
                callback.onPhonemesDataReceived(phonemes);
            }
        }

        @Override
        public void onProgress(int currentTextLength, int totalTextLength, boolean isRefTextTTSFinished) {
        }

        @Override
        public void onReady(String utteranceId) {
        }
    }

    /**
     * Static read of the stopped flag for code that holds a proxy reference.
     */
    public static boolean isStopped(CloudTtsEngineProxy aCloudTtsEngineProxy) {
        return aCloudTtsEngineProxy.stopped;
    }

    public void deliverBuffer(byte[] buffer) {
        if (callback != null) {
            // Reports length 0 for a null buffer instead of failing.
            int len = buffer != null ? buffer.length : 0;
            callback.onBufferReceived(buffer, len);
        }
    }

    public void deliverInit(int status) {
        if (callback != null) {
            callback.onInit(status);
        }
    }

    public void deliverError(int errId, String error) {
        if (callback != null) {
            callback.onError(errId, error);
        }
    }

}
