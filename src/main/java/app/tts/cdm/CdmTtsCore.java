/*
 * Holds the state shared by a TTS engine wrapper: listener, config, session id, engine state,
 * cancel flag and a speak request waiting for engine start. init sets the engine idle. A speak
 * call made while idle parks the request in pendingRequest, and TtsEngineCallback.onInit sets the
 * engine busy and replays it. dispatchData forwards synthesized data to the listener unless
 * cancelled.
 */
package app.tts.cdm;

import app.bus2.Logger;
import app.costtime.AudioBridge;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;
import base.outline.common.util.StringUtils;

import com.quavador.libcomm.bean.tts.TtsConfig;

import org.json.JSONObject;

public class CdmTtsCore extends AudioBridge {

    public static final String TAG_BASE = LogTags.withTtsTag("BaseTtsCore");

    public TtsDataListener listener;
    /**
     * Idle from init until TtsEngineCallback.onInit sets it busy, and speak uses this state to
     * decide whether to defer.
     */
    public volatile WorkState engine = new WorkState();

    public String sessionId;
    public PendingSpeakRequest pendingRequest;
    public TtsConfig config;

    /**
     * Once true, dispatchData drops everything, and TtsEngineCallback stops forwarding buffers and
     * phonemes.
     */
    public volatile boolean cancelled = false;
    public String modelName;


    /**
     * Resets the state to idle, so the next speak is deferred until the engine reports onInit.
     */
    public void init(TtsConfig config, TtsDataListener listener) {
        this.listener = listener;
        this.config = config;
        this.engine.setIdle();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return 返回 -1 表示请求已暂存, 待引擎 onInit 后再合成; 否则返回 0
     */
    public int start(String text, String ssml, String speakUrl, JSONObject cdmTtsStreamDataParams) {
        Logger.logErrorObjects(TAG_BASE, StringUtils.buildJson(JsonUtils.newBuilder()
                        .put("model", modelName)
                        .put("text", text)
                        .put("ssml", ssml)
                , "speakUrl", speakUrl, "cdmTtsStreamDataParams", cdmTtsStreamDataParams));
        // While idle, the newest request replaces any earlier one, so only the last deferred call
        // is replayed. Once busy, the parked request is cleared.
        if (engine.isIdle()) {
            pendingRequest = new PendingSpeakRequest(text, ssml, speakUrl, cdmTtsStreamDataParams);
            return -1;
        } else {
            pendingRequest = null;
        }
        return 0;
    }

    public void onDispatchData(
            int id, byte[] buffer, String type, String message, boolean end) {
        if (cancelled) {
            return;
        }
        // The field is read into a local so a change between the null check and the call can't
        // cause a null dereference.
        TtsDataListener listener = this.listener;
        if (listener != null) {
            listener.onData(id, buffer, type, message, end);
        }
    }



    public String getVoiceName(){
        return null;
    }

    public void applyConfig(TtsConfig config) {}

    public void release() {}

    public void setVoice(String type) {}

    public void stop() {}


    public interface TtsDataListener {

        void onData(int id, byte[] buffer, String type, String message, boolean end);
    }

    /**
     * It is an inner class, so each instance also keeps a reference to the CdmTtsCore that created
     * it.
     */
    public class PendingSpeakRequest {

        public String speakUrl;
        public JSONObject params;
        public String ssml;
        public String text;

        public PendingSpeakRequest(String text, String ssml, String speakUrl, JSONObject params) {
            this.text = text;
            this.ssml = ssml;
            this.speakUrl = speakUrl;
            this.params = params;
        }

        public JSONObject getParams() {
            return params;
        }

        public String getSpeakUrl() {
            return speakUrl;
        }

        public String getSsml() {
            return ssml;
        }

        public String getText() {
            return text;
        }
    }
}
