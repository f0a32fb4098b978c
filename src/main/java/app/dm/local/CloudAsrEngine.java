/*
 * Wraps the vendor cloud speech-recognition engine behind ICloudAsrEngine. init stores the JSON
 * config and creates the engine with local VAD settings, start turns the same config into a
 * recognition intent, and feed pushes caller-supplied audio. Engine callbacks pass through
 * AsrListener to the OnAsrListener given at init, and each one is guarded against a null listener.
 * start reads the config stored by init, so it must come after init.
 */
package app.dm.local;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AICloudASRConfig;
import com.quavador.export.engines2.AICloudASREngine;
import com.quavador.export.intent.AICloudASRIntent;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.libcomm.abslite.ICloudAsrEngine;

import org.json.JSONObject;

import app.bus2.Logger;

/**
 * 云端asr语音识别引擎。
 * 使用方法：
 * init
 * start
 * + feed 1
 * + feed 2
 * + feed 3
 */

public class CloudAsrEngine implements ICloudAsrEngine {
    private static final String TAG = "CloudAsrEngineImpl";
    private JSONObject config;
    private AICloudASREngine cloudEngine;
    private OnAsrListener asrListener;

    /**
     * Reads vadPath and enableVad, where missing keys give an empty path and false. A null config
     * throws before the engine is created.
     */
    @Override
    public void init(JSONObject config, OnAsrListener asrListener) {
        this.config = config;
        String localVadRes = this.config.optString("vadPath");
        boolean enableLocalVad = this.config.optBoolean("enableVad");
        this.asrListener = asrListener;
        AICloudASRConfig asrConfig = new AICloudASRConfig();
        asrConfig.setLocalVadEnable(enableLocalVad);
        asrConfig.setVadResource(localVadRes);
        cloudEngine = AICloudASREngine.createInstance();
        cloudEngine.init(asrConfig, new AsrListener());

        Logger.logDebugObjects(TAG, "init configObj = ", config.toString());
    }

    /**
     * Builds the intent from the config stored by init; calling it before init throws, because the
     * config is still null.
     */
    @Override
    public void start() {
        Logger.logDebugObjects(TAG, "start mConfigObj = ", config);
        int noSpeechTimeOut = config.optInt("noSpeechTimeOut", 0);
        boolean enablePunctuation = config.optBoolean("enablePunctuation");
        boolean enableNumberConvert = config.optBoolean("enableNumberConvert");
        String resourceType = config.optString("resource");
        String server = config.optString("server");

        JSONObject startParamsObj = config.optJSONObject("startParams");
        Logger.logDebugObjects(TAG, "startParamsObj = ", startParamsObj);
        AICloudASRIntent intent = new AICloudASRIntent();
        intent.setEnablePunctuation(enablePunctuation);
        // The resource type is set only when the config gives a non-empty value.
        if (!TextUtils.isEmpty(resourceType)) {
            intent.setResourceType(resourceType);
        }
        intent.setCloudVadEnable(false);
        intent.setUseCustomFeed(true);
        intent.setRealback(true);
        intent.setEnableNumberConvert(enableNumberConvert);
        intent.setEnableSNTime(true);
        intent.setCloudVadEnable(false);
        intent.setPauseTime(500);
        intent.setWaitingTimeout(5000);
        // A missing, zero or negative noSpeechTimeOut becomes 8000; for example 3000 stays 3000
        // and -1 becomes 8000.
        intent.setNoSpeechTimeOut(noSpeechTimeOut <= 0 ? 8000 : noSpeechTimeOut);
        intent.setAudioType(AICloudASRIntent.PCM_ENCODE_TYPE.OGG);
        intent.setServer(server);
        // startParams is passed as it is, and it is null when the key is absent.
        intent.setUseDmAsr(true, startParamsObj);
        if (cloudEngine != null) {
            cloudEngine.start(intent);
        }
        Logger.logDebugObjects(TAG, "start...");

    }

    @Override
    public void stop() {
        if(cloudEngine != null){
            cloudEngine.stop();
            Logger.logDebugObjects(TAG, "stop...");
        }
    }

    @Override
    public void cancel() {
        if(cloudEngine != null){
            cloudEngine.cancel();
            Logger.logDebugObjects(TAG, "cancel...");
        }
    }

    /**
     * A null buffer is forwarded with length 0 instead of being dereferenced.
     */
    @Override
    public void feed(byte[] data) {
        if(cloudEngine != null){
            cloudEngine.feedData(data, data == null ? 0 : data.length);
        }
    }

    @Override
    public void destroy() {
        if(cloudEngine != null){
            cloudEngine.destroy();
            Logger.logDebugObjects(TAG, "destroy...");
        }
    }

    /**
     * Both ready-for-speech and beginning-of-speech map to beginningOfSpeech, so the listener
     * receives it once for each of those engine callbacks.
     */
    protected class AsrListener implements AIASRListener {
        @Override
        public void onInit(int i) {
            Logger.logInfoObjects(TAG, "Init result ", i);
            if (asrListener != null){
                asrListener.onInit(i);
            }
        }

        @Override
        public void onReadyForSpeech() {
            if (asrListener != null) {
                asrListener.beginningOfSpeech();
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            if (asrListener != null) {
                asrListener.beginningOfSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (asrListener != null) {
                asrListener.endOfSpeech();
            }
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int size) {

        }

        @Override
        public void onResultDataReceived(byte[] buffer, int offset, int size) {

        }

        @Override
        public void onError(AIError error) {
            if (asrListener != null) {
                asrListener.error(error.getError());
            }
        }

        @Override
        public void onNotOneShot() {
            // not support
        }

        /**
         * Sends the result's string form with the flag always true; an exception during conversion
         * or delivery is only logged.
         */
        @Override
        public void onResults(AIResult results) {
            try {
                String resultsString = results.toString();
                Logger.logDebugObjects(TAG, "results = ", resultsString);
                if (asrListener != null) {
                    asrListener.onResult(true, resultsString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRmsChanged(float v) {
            if (asrListener != null) {
                asrListener.rmsChanged(v);
            }
        }

        /**
         * Only this two-argument data callback forwards audio, to bufferReceived; the
         * three-argument and raw-data variants are empty.
         */
        @Override
        public void onResultDataReceived(byte[] bytes, int i) {
            if (asrListener != null) {
                asrListener.bufferReceived(bytes);
            }
        }
    }

}
