/*
 * Adapts the SDK's local voice-activity engine to the IVadEngine interface. init builds an
 * AILocalVadEngine from the VadConfig, and the caller then drives it with start, feed and stop.
 * Engine events come back through the inner listener, which forwards them to the
 * IVadEngine.VadListener saved at init. Every control method does nothing while no engine exists,
 * so calls made before init are ignored without error.
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.DUILiteSDK;
import com.quavador.export.config.AILocalVadConfig;
import com.quavador.export.engines.AILocalVadEngine;
import com.quavador.export.listeners.AILocalVadListener;
import com.quavador.libcomm.abslite.IVadEngine;
import com.quavador.libcomm.bean.vad.VadConfig;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.util.StringUtils;

/**
 * Wraps AILocalVadEngine to comply with IVadEngine.
 */
public class VadEngineProxy implements IVadEngine {
    public static final String tag = LogTags.withVadTag("VadProxyImpl");

    /**
     * Set by init and read by the inner listener on every callback; while it is null, engine
     * events are dropped.
     */
    public IVadEngine.VadListener listener;
    public AILocalVadEngine engine;
    public VadConfig config;

    public static String getTag() {
        return tag;
    }

    @Override
    public void init(VadConfig config, final IVadEngine.VadListener listener) {
        Logger.logDebugObjects(tag, "init()");

        this.config = config;
        this.listener = listener;
        // Calling init again is allowed: any earlier engine is destroyed before a new one is
        // created, so two engines never run at once.
        AILocalVadEngine engine = this.engine;
        if (engine != null) {
            engine.destroy();
        }

        // Checked before createInstance, so the global volume switch is already in place when the
        // new engine starts.
        if(PlayerConfig.getInstance().getBooleanConfig("CLOSE_VAD_VOLUME")){
            // 关闭vad音量回调
            DUILiteSDK.closeVadCalcVolume();
        }

        this.engine = AILocalVadEngine.createInstance();

        // Only pause time, full mode, resource path and the double-VAD flag are carried over from
        // VadConfig; every other setting keeps the builder's default.
        final AILocalVadConfig inConfig = new AILocalVadConfig.Builder()
                .setPauseTime(config.getPauseTime())
                .setUseFullMode(config.isUseFullMode())
                .setVadResource(config.getResBinPath())
                .setUseDoubleVad(config.isUseDoubleVad())
                .build();
        this.engine.init(inConfig, new VadEngineListener());
    }

    @Override
    public void setPauseTime(int ms) {
        Logger.logFatalObjects(tag, StringUtils.concat("setPauseTime = ", ms));
        if (engine != null) {
            engine.setPauseTime(ms);
        }
    }

    @Override
    public void start() {
        Logger.logDebugObjects(tag, "start()");
        if (engine != null) {
            engine.start();
        }
    }

    @Override
    public void feed(byte[] bytes) {
        if (engine != null) {
            // bytes must be non-null, because its length is read directly.
            engine.feedData(bytes, bytes.length);
        }
    }

    /*支持双路vad*/
    @Override
    public void feed(byte[] vad, byte[] asr) {
        if (engine != null) {
            // Either array may be null here, and the log reports a null one as length 0.
            Logger.logSampledTrace(Logger.getCallerTag(),
                    tag, "vadFeed vadData =", (vad != null ? vad.length : 0), ", asrData =", (asr != null ? asr.length : 0));
            engine.feedData(vad, asr);
        }
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(tag, "stop()");
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void cancel() {
        // Only logs; the engine keeps running, so callers that need to halt it must use stop or
        // destroy.
        Logger.logFatalObjects(tag, "cancel not support!!!");
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(tag, "destroy()");
        if (engine != null) {
            engine.destroy();
        }
    }

    private class VadEngineListener implements AILocalVadListener {
        @Override
        public void onInit(int status) {
            // Only a zero status reaches the caller's listener; any other status is just logged,
            // so the listener never gets onInit for a failed start-up.
            if (status == 0) {
                if (listener != null) {
                    listener.onInit(status);
                }
            } else {
                Logger.logFatalObjects(StringUtils.concat("vad onInit status = ", status));
            }
        }

        /**
         * Raw data, result data, ready and result callbacks are ignored; only init, buffer, error,
         * RMS and speech begin and end are forwarded.
         */
        @Override
        public void onRawDataReceived(byte[] buffer, int size) {
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int index, int size) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            if (listener != null) {
                listener.onBuffer(buffer);
            }
        }

        @Override
        public void onError(AIError error) {
            if (listener != null) {
                // The numeric error id is turned into a string to fit the listener signature, so
                // id 7 is passed as "7".
                listener.onError(error.getErrId() + "", error.getError());
            }
        }

        @Override
        public void onReadyForSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (listener != null) {
                listener.onRms(rmsdB);
            }
        }

        @Override
        public void onVadStart(String s) {
            Logger.logFatalObjects(tag,"onVadStart() ");
            if (listener != null) {
                listener.onVadBegin();
            }
        }

        @Override
        public void onVadEnd(String s) {
            Logger.logFatalObjects(tag,"onVadEnd() ");
            if (listener != null) {
                listener.onVadEnd();
            }
        }

        @Override
        public void onResults(String s) {
        }
    }
}
