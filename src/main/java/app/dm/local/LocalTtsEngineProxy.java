/*
 * Adapts AILocalTTSEngine to the ITtsEngine interface. init stores the config and callback, then
 * builds the engine with a listener. The engine later reports onInit, which sets initialized and
 * runs any release() that arrived too early. start copies the per-utterance settings from config
 * into ttsIntent and asks the engine to synthesize. Audio chunks come back through the listener
 * and are copied and forwarded to the callback unless stopped is set.
 */
package app.dm.local;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.export.config.AILocalTTSConfig;
import com.quavador.export.engines2.AILocalTTSEngine;
import com.quavador.export.intent.AILocalTTSIntent;
import com.quavador.export.listeners.AILocalTTSListener;
import com.quavador.libcomm.abslite.ITtsEngine;
import com.quavador.libcomm.bean.tts.TtsConfig;

import app.bus2.Logger;
import app.prefs.LogTags;

public class LocalTtsEngineProxy implements ITtsEngine {
    public static final String TAG = LogTags.withTtsTag("LocalTtsProxyImpl");
    /**
     * Written by start, stop and release, and read by the listener, which may run on another
     * thread. volatile makes a stop() visible there, so late chunks are dropped.
     */
    public volatile boolean stopped = false;
    public AILocalTTSEngine ttsEngine;
    public AILocalTTSIntent ttsIntent;
    public ITtsCb callback;
    public TtsConfig config;
    /**
     * initialized becomes true only after onInit reports status 0. releasePending remembers a
     * release() that came before that point.
     */
    public boolean initialized = false;
    public boolean releasePending = false;

    /**
     * Front resource, dictionary and optimization are read only here, so changing them through
     * resetConfig takes another init. The result cache is disabled.
     */
    private void initEngine() {
        String voicePath = config.getVoicePath();
        String frontBinPath = config.getFrontBinPath();
        String dictPath = config.getDictPath();
        boolean optimization = config.isOptimization();
        AILocalTTSConfig cfg = new AILocalTTSConfig.Builder().setFrontResBin(frontBinPath)
                .setDictDb(dictPath).setBackResBinArray(new String[]{voicePath}).setUseCache(false)
                .setEnableOptimization(optimization).build();

        ttsEngine = AILocalTTSEngine.createInstance();
        ttsEngine.init(cfg, new LocalTtsListener());

        // ttsIntent is created only here, so calling start before init throws a
        // NullPointerException.
        ttsIntent = new AILocalTTSIntent();
    }

    private class LocalTtsListener implements AILocalTTSListener {
        @Override
        public void onInit(int status) {
            onEngineInit(status);
            Logger.logDebugObjects(TAG, "初始化完成，返回值：" + status);
        }

        @Override
        public void onError(String s, AIError aiError) {
            Logger.logDebugObjects(TAG, "onError() utteranceId = " + s + ", error = " + aiError.getError());
            onEngineError(aiError.getErrId(), aiError.getError());
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes) {
            // Once stop() or release() sets stopped, chunks still in flight are discarded. start
            // clears the flag again.
            if (stopped) return;
            if (bytes != null && bytes.length > 0) {
                int len = bytes.length;
                Logger.logDebugObjects(TAG, "onBufferReceived = " + len);
                // Copies the chunk so the callback owns an array independent of the engine's
                // buffer. For example, a 640-byte chunk becomes a new 640-byte array passed with
                // len 640.
                byte[] audio = new byte[len];
                System.arraycopy(bytes, 0, audio, 0, len);
                dispatchAudio(audio);
            } else {
                // A null or empty chunk is still forwarded, as a zero-length array with len 0.
                dispatchAudio("".getBytes());
            }
        }

        @Override
        public void onSpeechStart(String s) {
            Logger.logDebugObjects(TAG, "onSpeechStart：" + s);
        }

        @Override
        public void onSpeechProgress(int i, int i1, boolean b) {

        }

        @Override
        public void onSpeechFinish(String s) {
            Logger.logDebugObjects(TAG, "onSpeechFinish：" + s);
        }

        @Override
        public void onSynthesizeStart(String s) {

        }

        @Override
        public void onSynthesizeFinish(String s) {
            Logger.logDebugObjects(TAG, "onSynthesizeFinish：" + s);
        }

        @Override
        public void onTimestampReceived(byte[] buffer, int len) {
            // Reads callback into a local so the null check and the call use the same reference.
            // This path ignores stopped, and the bytes are decoded with the platform default
            // charset.
            ITtsCb cb = callback;
            if (cb != null) {
                cb.onPhonemesDataReceived(new String(buffer));
            }
        }
    }


    @Override
    public void init(TtsConfig config, ITtsCb callback) {
        Logger.logDebugObjects(TAG, "init()");
        this.config = config;
        this.callback = callback;
        initEngine();
    }

    @Override
    public void release() {
        Logger.logDebugObjects(TAG, "release()");
        // A release that arrives before init completes only sets the flag. onEngineInit calls
        // release() again once the engine answers.
        if (!this.initialized) {
            Logger.logDebugObjects(TAG, "tts local engin not init,wait init");
            releasePending = true;
            return;
        }
        this.initialized = false;
        this.releasePending = false;
        // Stops the engine, then destroys it, then nulls the field so later start and stop calls
        // skip the engine.
        stopped = true;
        if (ttsEngine != null) {
            ttsEngine.stop();
            ttsEngine.destroy();
            ttsEngine = null;
        }
    }

    @Override
    public void resetConfig(TtsConfig config) {
        Logger.logDebugObjects(TAG, "resetConfig()");
        // Only replaces the stored config. Speed, volume, timestamps and voice path take effect on
        // the next start.
        this.config = config;
    }

    @Override
    public void setServer(String customServer) {
        // Only logs; customServer is not stored or used.
        Logger.logDebugObjects(TAG, "setServer() customServer = " + customServer);
    }

    @Override
    public int start(String text, String ssml, String utteranceId) {
        Logger.logDebugObjects(TAG, "start()");
        stopped = false;
        // A non-empty ssml takes precedence over text.
        boolean useSSML = !TextUtils.isEmpty(ssml);
        ttsIntent.setSpeechRate(this.config.getSpeed());
        ttsIntent.setUseSSML(useSSML);
        ttsIntent.setSpeechVolume(this.config.getVolume());
        ttsIntent.setUseTimeStamp(this.config.isReturnPhone());
        if (!TextUtils.isEmpty(config.getVoicePath())) {
            Logger.logDebugObjects(TAG, new StringBuilder("setVoicPath = ").append(config.getVoicePath()).toString());
            ttsIntent.setBackResBin(config.getVoicePath());
        }
        String dataString = useSSML ? ssml : text;
        // The engine receives the fixed id "1024", not utteranceId. If the engine has been
        // released nothing is synthesized, yet the method returns 0 in every case.
        if (ttsEngine != null) {
            ttsEngine.synthesize(ttsIntent, dataString, "1024");
        }
        return 0;
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop()");
        stopped = true;
        if (ttsEngine != null) {
            ttsEngine.stop();
        }
    }

    public void onEngineError(int code, String error) {
        ITtsCb cb = this.callback;
        if (cb != null) {
            cb.onError(code, error);
        }
    }

    public void onEngineInit(int status) {
        Logger.logDebugObjects(TAG, "onTtsInit：" + status);
        this.initialized = status == 0;
        // The deferred release runs before onInit reaches the callback. release() never clears
        // callback, so the callback is still notified.
        if (this.releasePending) {
            Logger.logDebugObjects(TAG, "init success,had release before init");
            this.initialized = true;
            this.release();
        }
        ITtsCb cb = this.callback;
        if (cb != null) {
            cb.onInit(status);
        }
    }

    public void dispatchAudio(byte[] bytes) {
        ITtsCb cb = this.callback;
        if (cb != null) {
            // A null array is reported with length 0.
            int len = bytes != null ? bytes.length : 0;
            cb.onBufferReceived(bytes, len);
        }
    }

}
