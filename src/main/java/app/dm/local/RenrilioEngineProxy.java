/*
 * The local voiceprint engine behind IRenrilioEngine, over the engine library's voiceprint engine.
 * init hands it the voiceprint resource and the model file of RenrilioCfg; start turns the
 * RenrilioIntent into the engine's operation (action in lower case). Results are passed on as
 * JSON; an engine error is reported with the operation that was running ("Query" while a query
 * is out).
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.export.config.AILocalRenrilioConfig;
import com.quavador.export.engines2.AILocalRenrilioEngine;
import com.quavador.export.intent.AILocalRenrilioIntent;
import com.quavador.export.listeners.AILocalRenrilioListener;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.abslite.IRenrilioEngine;
import com.quavador.libcomm.bean.renrilio.RenrilioCfg;

import app.bus2.Logger;
import app.prefs.LogTags;

public class RenrilioEngineProxy implements IRenrilioEngine {
    public static final String TAG = LogTags.withRenrilioTag("RenrilioEngineProxy");

    public AILocalRenrilioEngine engine;
    public OnRenrilioListener listener;
    // the operation an error belongs to
    public volatile String option = "";

    @Override
    public void init(RenrilioCfg cfg, OnRenrilioListener listener) {
        Logger.logDebugObjects(TAG, "init cfg = ", cfg);
        this.listener = listener;
        AILocalRenrilioConfig config = new AILocalRenrilioConfig();
        config.setResBin(cfg.getRenrilioResBin());
        config.setModelPath(cfg.getRenrilioModelPath());
        engine = AILocalRenrilioEngine.createInstance();
        engine.init(config, new RenrilioListener());
    }

    /**
     * A null intent, or one without an action, starts nothing.
     */
    @Override
    public void start(RenrilioIntent intent) {
        if (engine == null || intent == null || intent.getAction() == null) {
            Logger.logWarnObjects(TAG, "start ignored, intent = ", intent);
            return;
        }
        AILocalRenrilioIntent engineIntent = new AILocalRenrilioIntent();
        engineIntent.setAction(intent.getAction().name().toLowerCase());
        engineIntent.setUserId(intent.getUserId());
        engineIntent.setRenrilioWord(intent.getRenrilioWord());
        engineIntent.setTrainNum(intent.getTrainNum());
        option = intent.getAction().name();
        engine.start(engineIntent);
    }

    @Override
    public void notifyEvent(String wakeupJson) {
        if (engine != null) {
            engine.notifyEvent(wakeupJson);
        }
    }

    @Override
    public void feedPcm(byte[] data) {
        if (engine != null) {
            engine.feedData(data, data.length);
        }
    }

    @Override
    public void feedTLV(byte[] data) {
        if (engine != null) {
            engine.feedTLV(data, data.length);
        }
    }

    @Override
    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }

    @Override
    public void queryModel() {
        if (engine != null) {
            option = "Query";
            engine.queryModel();
        }
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy");
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    private class RenrilioListener implements AILocalRenrilioListener {
        @Override
        public void onInit(int status) {
            listener.onInit(status);
        }

        @Override
        public void onError(AIError error) {
            listener.onError(error.getErrId(), error.getError(), option);
        }

        @Override
        public void onResults(String result) {
            Logger.logDebugObjects(TAG, "onResults = ", result);
            listener.onResults(result);
        }
    }
}
