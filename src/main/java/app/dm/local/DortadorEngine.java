/*
 * Runs local speech post-processing that labels gender, age and emotion. init creates the SDK
 * engine with the given resource and VAD turned off, start opens a session fed by the caller, and
 * feed pushes audio into it. The inner listener turns engine callbacks into calls on the
 * OnDortadorListener passed to init. init must run before start.
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AILocalDortadorConfig;
import com.quavador.export.engines2.AILocalDortadorEngine;
import com.quavador.export.intent.AILocalDortadorIntent;
import com.quavador.export.listeners.AILocalDortadorListener;
import com.quavador.libcomm.abslite.IDortadorEngine;
import com.quavador.libcomm.bean.dortador.DortadorResult;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.util.StringUtils;

public class DortadorEngine implements IDortadorEngine {

    public static final String TAG = LogTags.withDortadorTag("DortadorEngineImpl");

    public AILocalDortadorEngine dortadorEngine;
    /**
     * Set by init; while it is null, the error, init and result callbacks are dropped.
     */
    public OnDortadorListener listener;

    public static String getTag() {
        return TAG;
    }

    /**
     * An inner class, so callbacks can reach the outer engine's current listener; the speech,
     * audio-data and RMS callbacks are ignored.
     */
    public class DortadorListenerImpl implements AILocalDortadorListener {
        @Override
        public void onBeginningOfSpeech() {}
        @Override
        public void onEndOfSpeech() {}
        @Override
        public void onRawDataReceived(byte[] data, int i) {}
        @Override
        public void onReadyForSpeech() {}
        @Override
        public void onResultDataReceived(byte[] data, int i) {}
        @Override
        public void onRmsChanged(float f) {}

        @Override
        public void onError(AIError error) {
            if (getListener(DortadorEngine.this) != null) {
                // Only the error id and the message are passed on.
                getListener(DortadorEngine.this).onError(error.getErrId(), error.getMessage());
            }
        }

        @Override
        public void onInit(int i) {
            if (getListener(DortadorEngine.this) != null) {
                getListener(DortadorEngine.this).onInit(i);
            }
        }

        @Override
        public void onResults(AIResult result) {
            // The raw result is logged before the listener check, so it is logged even when no
            // listener is set.
            Logger.logDebugObjects(DortadorEngine.TAG, StringUtils.builder("onResults = ").append(result.getResultObject().toString()).toString());

            if (getListener(DortadorEngine.this) != null) {
                DortadorResult dortadorResult = new DortadorResult();
                try {
                    // Each label sits in a nested object under the same key. For
                    // {"gender":{"gender":"female"}} only gender is set, and with no age or
                    // emotion objects those fields are never set.
                    JSONObject resultObject = new JSONObject(result.getResultObject().toString());
                    JSONObject genderObject = resultObject.optJSONObject("gender");
                    if (genderObject != null) {
                        dortadorResult.setGender(genderObject.optString("gender"));
                    }
                    JSONObject ageObject = resultObject.optJSONObject("age");
                    if (ageObject != null) {
                        dortadorResult.setAge(ageObject.optString("age"));
                    }
                    JSONObject emotionObject = resultObject.optJSONObject("emotion");
                    if (emotionObject != null) {
                        dortadorResult.setEmotion(emotionObject.optString("emotion"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getListener(DortadorEngine.this).onResults(dortadorResult);
            }
        }
    }

    @Override
    public void destroy() {
        Logger.logDebugObjects(TAG, "destroy() called");
        if (this.dortadorEngine != null) {
            this.dortadorEngine.destroy();
            // Clearing the field makes later feed and stop calls no-ops until init runs again.
            this.dortadorEngine = null;
        }
    }

    @Override
    public void feed(byte[] data) {
        if (this.dortadorEngine != null) {
            this.dortadorEngine.feedData(data, data.length);
        }
    }

    @Override
    public void init(String resource, OnDortadorListener onDortadorListener) {
        AILocalDortadorConfig config;
        Logger.logDebugObjects(TAG, "init()");
        this.listener = onDortadorListener;
        this.dortadorEngine = AILocalDortadorEngine.createInstance();
        config = new AILocalDortadorConfig();
        config.setDortadorResource(resource);
        config.setVadEnable(false);
        this.dortadorEngine.init(config, new DortadorListenerImpl());
    }

    @Override
    public void start() {
        Logger.logDebugObjects(TAG, "start() called");
        AILocalDortadorIntent intent = new AILocalDortadorIntent();
        intent.setNoSpeechTimeOut(0);
        intent.setMaxSpeechTimeS(0);
        // Custom feed makes the session consume the audio given through feed.
        intent.setUseCustomFeed(true);
        this.dortadorEngine.start(intent);
    }

    @Override
    public void stop() {
        Logger.logDebugObjects(TAG, "stop() called");
        if (this.dortadorEngine != null) {
            this.dortadorEngine.stop();
        }
    }

    /**
     * Static accessor that the inner listener uses to read the current listener.
     */
    public static OnDortadorListener getListener(DortadorEngine dortadorEngine) {
        return dortadorEngine.listener;
    }
}
