/*
 * Wraps a local SEVC engine for VoIP audio. init stores the caller's listener, configures the
 * engine with the "res" resource from params and registers sevcListener; after that, start, feed,
 * stop and destroy drive it. Until init has created the engine, the other methods leave it
 * untouched.
 */
package app.dm.local;

import com.quavador.export.config.AILocalSevcConfig;
import com.quavador.export.engines2.AILocalSevcEngine;
import com.quavador.export.intent.AILocalSevcIntent;
import com.quavador.export.listeners.AILocalSevcListener;
import com.quavador.libcomm.abslite.IVoipEngine;

import org.json.JSONObject;

import app.bus2.Logger;
import app.util.StringUtils;

public class VoipEngine implements IVoipEngine {
    public static final String TAG = "VoipEngineImpl";

    public AILocalSevcEngine sevcEngine;

    /**
     * Static accessor to the listener supplied to init; it is null before init runs.
     */
    public static VoipListener getListener(VoipEngine voipEngine) {
        return voipEngine.listener;
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy...");
        if (this.sevcEngine != null) {
            this.sevcEngine.stop();
            this.sevcEngine.destroy();
        }
    }

    @Override
    public void feed(byte[] data) {
        Logger.logDebugObjects(TAG, StringUtils.builder("feed = ").append(data.length).toString());
        if (this.sevcEngine != null) {
            this.sevcEngine.feedData(data, data.length);
        }
    }

    @Override
    public void init(JSONObject params, VoipListener voipListener) {
        this.listener = voipListener;
        AILocalSevcConfig config = new AILocalSevcConfig();
        config.setSspeBinResource(params.optString("res"));
        Logger.logDebugObjects(TAG, StringUtils.builder("init config = ").append(config.toString()).toString());
        this.sevcEngine = AILocalSevcEngine.createInstance();
        this.sevcEngine.init(config, this.sevcListener);
    }

    @Override
    public void start() {
        Logger.logDebugObjects(TAG, "start...");
        if (this.sevcEngine != null) {
            AILocalSevcIntent intent = new AILocalSevcIntent();
            // Custom feed is switched on, so the session takes the audio passed in through feed.
            intent.setUseCustomFeed(true);
            this.sevcEngine.start(intent);
        }
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop...");
        if (this.sevcEngine != null) {
            this.sevcEngine.stop();
        }
    }

    public VoipListener listener;

    /**
     * Built with the object itself at construction, so this callback already exists when init
     * hands it to the engine.
     */
    public AILocalSevcListener sevcListener = new VoipListener2(this);


}
