/*
 * Runs speech synthesis through the engine from EngineFactory.createAltTtsEngine, with all results
 * reported through TtsCallbackAdapter. init has to come before start. A start made before init
 * finishes is deferred by the base class and replayed from onInit. stop and release set cancelled
 * so that output arriving after them is dropped by the adapter. Only the text of the last start is
 * kept, for getVoiceName.
 */
package app.tts.cdm;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.engine.EngineFactory;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.libcomm.abslite.ITtsEngine;
import com.quavador.libcomm.bean.tts.TtsConfig;

import org.json.JSONObject;

public class LocalTtsCore extends CdmTtsCore {

    public static final String TAG = LogTags.withTtsTag("LocalTtsCore");
    public ITtsEngine.ITtsCb ttsCallback;
    public ITtsEngine ttsEngine;
    public LocalTtsParams textParams;
    /**
     * Written by start and by the adapter's callbacks, so it is declared volatile.
     */
    public volatile boolean started;

    private static class LocalTtsParams {
        public String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public LocalTtsCore() {
        started = false;
        textParams = new LocalTtsParams();
        ttsCallback = new TtsCallbackAdapter(this);
        ttsEngine = EngineFactory.createAltTtsEngine();
    }

    @Override
    public void init(TtsConfig ttsConfig, TtsDataListener listener) {
        super.init(ttsConfig, listener);
        modelName = "local";
        Logger.logDebugObjects(TAG, "init ttsConfig = " + ttsConfig.toString());
        ttsEngine.init(ttsConfig, ttsCallback);
    }

    @Override
    public int start(String text, String ssml, String speakUrl, JSONObject cdmTtsStreamDataParams) {
        Logger.logDebugObjects(TAG, "start text = " + text + ", ssml = " + ssml + ", speakUrl = " + speakUrl);
        //判断是否在初始化成功之前调用合成
        int start = super.start(text, ssml, speakUrl, cdmTtsStreamDataParams);
        if (start == -1) {
            Logger.logInfoObjects(TAG, "now is not init success, wait init success...");
            return 1;
        }
        // Clearing started lets the adapter record the first packet again for this utterance.
        started = false;
        textParams.setText(text);
        cancelled = false;
        CostTimeTracker.getInstance().recorder.markTtsStart(TextUtils.isEmpty(speakUrl) ? text : speakUrl);
        ttsEngine.start(text, ssml, speakUrl);
        // Returns 1 both here and on the deferred path, so this return value does not tell the two
        // apart.
        return 1;
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "tts stop...");
        ttsEngine.stop();
        // The "interrupt" packet is dispatched before cancelled is set, so it is not dropped.
        onDispatchData(0, "".getBytes(), "interrupt", null, false);
        cancelled = true;
    }

    @Override
    public void release() {
        Logger.logDebugObjects(TAG, "tts release...");
        cancelled = true;
        if (ttsEngine != null) {
            ttsEngine.release();
        }
    }

    @Override
    public String getVoiceName() {
        // Reports the engine resource paths and the last started text; speechRate is written as a
        // string.
        return JsonUtils.newBuilder()
                .put("type", "local_tts")
                .put("frontBinPath", config.getFrontBinPath())
                .put("backBinPath", config.getVoicePath())
                .put("dictPath", config.getDictPath())
                .put("speechVolume", config.getVolume())
                .put("speechRate", config.getSpeed() + "")
                .put("text", textParams.getText())
                .build()
                .toString();
    }

    @Override
    public void applyConfig(TtsConfig ttsConfig) {
        Logger.logDebugObjects(TAG, "resetConfig ttsConfig = " + ttsConfig.toString());
        this.config = ttsConfig;
        ttsEngine.resetConfig(ttsConfig);
    }
}
