/*
 * Base type for the handlers a DuiSession stores in its handlers map. Subclasses implement handle,
 * and process calls it and returns null unless overridden. The session field is set by
 * DuiSession.bindHandlers, and the helpers use it to stamp the current sessionId and an error
 * source into outgoing JSON objects.
 */
package app.avatar.session;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventHandler {

    /**
     * These strings name the event types; the constants are not read anywhere in this class.
     */
    public static final String EVENT_RT               = "event.rt";
    public static final String EVENT_DM               = "event.dm";
    public static final String EVENT_ASR              = "event.asr";
    public static final String EVENT_WAKEUP           = "event.wakeup";
    public static final String EVENT_NETWORK          = "event.network";
    public static final String EVENT_AUTH_INVALID     = "event.auth.invalid";
    public static final String EVENT_EXCEED_USAGE     = "event.exceed.usage";
    public static final String EVENT_DM_TIMEOUT       = "event.dm.timeout";
    public static final String EVENT_TTS_TIMEOUT      = "event.tts.timeout";
    public static final String EVENT_AUDIO_TIMEOUT    = "event.audio.timeout";
    public static final String EVENT_ONESHOT          = "event.oneshot";

    /**
     * Null until DuiSession.bindHandlers or setSession assigns it.
     */
    public DuiSession session;

    public abstract void handle(JSONObject event, JSONObject context) throws Exception;

    public void onInit() {}

    public void setSession(DuiSession session) {
        this.session = session;
    }

    /**
     * The base version forwards to handle and always returns null. Exceptions from handle
     * propagate to the caller.
     */
    public JSONObject process(JSONObject event, JSONObject context) throws Exception {
        handle(event, context);
        return null;
    }

    /**
     * This reads session.sessionId, so the session must be bound first. If sessionId is null, for
     * example after DuiSession.reset, org.json's put removes any existing "sessionId" key instead
     * of storing null.
     */
    public void addSessionId(JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }
        try {
            jsonObj.put("sessionId", session.sessionId);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any existing "from" value with "cdm.error". A null object is ignored.
     */
    public void addErrorSource(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put("from", "cdm.error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
