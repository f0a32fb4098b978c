/*
 * The local recognition engine behind ILanveVelEngine, over the engine library's local ASR engine.
 * init creates the engine with the VAD settings of the config and registers the config's net.bin
 * as the "gram" decoder; the registration outcome reaches the listener as
 * onRegisterDecoderCallback, through DecoderUpdateListener, and callers start recognising only
 * after it. Engine results are JSON with "eof" (1 for the final result) and the "ngram" and
 * "grammar" branches; an engine error reaches the listener as (errId, error JSON).
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AILocalASRConfig;
import com.quavador.export.engines2.AILocalASREngine;
import com.quavador.export.engines2.bean.Decoder;
import com.quavador.export.intent.AILocalASRIntent;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.bean.asr.LanveVelConfig;
import com.quavador.libcomm.bean.asr.LanveVelParams;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class LanveVelEngineImpl implements ILanveVelEngine {
    public static final String TAG = LogTags.withLanveVelTag("LanveVelEngineImpl");
    public static final String DECODER_NAME = "gram";

    /**
     * Null before init and again after destroy; every engine-using method except init checks it
     * first, so calls outside that window do nothing.
     */
    public AILocalASREngine engine;
    /**
     * Stored by init and read by every callback in AsrListener; if it is null, the resulting
     * exception is caught and printed there.
     */
    public OnAsrListener listener;
    // numbers the vocabulary updates for the log
    public int vocabId;

    /**
     * Returns whatever listener init last stored on the given instance, or null if init has not
     * run.
     */
    public static OnAsrListener getListener(LanveVelEngineImpl impl) {
        return impl.listener;
    }

    @Override
    public void init(LanveVelConfig config, OnAsrListener listener) {
        Logger.logDebugObjects(TAG, "init config = ", config);
        // The listener is stored before the engine is created so that callbacks raised during
        // engine.init already find it.
        this.listener = listener;
        AILocalASRConfig asrConfig = new AILocalASRConfig();
        asrConfig.setResBin(config.getResBin());
        asrConfig.setVadEnable(config.isEnableVad());
        asrConfig.setPauseTime(config.getVadPauseTime());
        asrConfig.setNoSpeechTimeOut(config.getNoSpeechTimeOut());
        asrConfig.setMaxSpeechTime(config.getMaxSpeechTime());
        engine = AILocalASREngine.createInstance();
        engine.init(asrConfig, new AsrListener());
        // Must follow createInstance: updateNetBinPath does nothing while engine is null.
        updateNetBinPath(config.getNetBin());
    }

    @Override
    public void start(LanveVelParams params) {
        Logger.logDebugObjects(TAG, "start params = ", params);
        // Before init or after destroy, start is a silent no-op and no result or error reaches the
        // listener.
        if (engine != null) {
            AILocalASRIntent intent = new AILocalASRIntent();
            intent.setUseConf(params.isUseConf());
            intent.setUseFrameSplit(params.isUseFrameSplit());
            intent.setExpandFnPath(params.getExpandFnPath());
            engine.start(intent);
        }
    }

    @Override
    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }

    /**
     * An empty buffer marks the end of the audio and is not passed on; the caller stops next.
     */
    @Override
    public void feed(byte[] data) {
        if (engine != null && data.length > 0) {
            engine.feedData(data, data.length);
        }
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        if (engine != null) {
            engine.destroy();
            // Clearing the field turns every later call, including a second destroy, into a no-op.
            engine = null;
        }
    }

    @Override
    public void updateNetBinPath(String path) {
        Logger.logDebugObjects(TAG, "register decoder netBin = ", path);
        if (engine != null) {
            // Every registration uses the same decoder name, so a later netBin path is registered
            // under the same "gram" name.
            Decoder decoder = new Decoder(DECODER_NAME, path);
            // A fresh DecoderUpdateListener is created for each registration and carries this
            // instance and the decoder.
            engine.registerDecoder(decoder, new DecoderUpdateListener(this, decoder));
        }
    }

    @Override
    public void updateVocab(JSONArray gramJson) {
        if (engine != null) {
            // The array is passed as its JSON text, and the listener gets this update's number, so
            // with vocabId at 2 the update is numbered 3.
            engine.updateVocab(gramJson.toString(), new LexiconUpdateListener(this, ++vocabId));
        }
    }

    @Override
    public String getVersion() {
        return "";
    }

    /**
     * Exceptions thrown by the listener are printed, so they never reach the engine's thread.
     */
    private class AsrListener implements AIASRListener {
        @Override
        public void onInit(int status) {
            Logger.logInfoObjects(TAG, "Init result ", status);
            try {
                // Only status 0 counts as success; any other status, say 3, reaches onError with
                // id "-1", and the 3 appears only inside the AIError text.
                if (status == 0) {
                    listener.onInit();
                } else {
                    listener.onError("-1", new AIError(status, "init failed").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(AIError error) {
            try {
                // The numeric error id is passed as text, so errId 5 arrives as "5".
                listener.onError(String.valueOf(error.getErrId()), error.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Ready-for-speech is not forwarded to the listener.
         */
        @Override
        public void onReadyForSpeech() {
        }

        @Override
        public void onBeginningOfSpeech() {
            try {
                listener.beginningOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEndOfSpeech() {
            try {
                listener.endOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            try {
                listener.rmsChanged(rmsdB);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResults(AIResult result) {
            try {
                String json = result.toString();
                // The final flag is true only when the result has a JSON object whose "eof" is 1;
                // a missing object or a missing "eof" (optInt gives 0) yields false.
                JSONObject resultObj = result.getResultJSONObject();
                // The listener gets the whole result as text, not just the JSON object that was
                // checked.
                listener.onResult(resultObj != null && resultObj.optInt("eof") == 1, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int size) {
            try {
                // The size argument is not passed on, so the listener receives the buffer as
                // given.
                listener.bufferReceived(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Raw audio, the offset form of result data and the not-one-shot event are all dropped
         * here.
         */
        @Override
        public void onRawDataReceived(byte[] buffer, int size) {
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int offset, int size) {
        }

        @Override
        public void onNotOneShot() {
        }
    }
}
