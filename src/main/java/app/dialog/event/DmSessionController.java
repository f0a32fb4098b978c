/*
 * A session object that drives the dms service over the bus and converts incoming events into
 * result JSON. The constructor maps event names to handlers; event.rt and event.dm share one
 * processor. handleEvent prepares and publishes a "start" request: it creates the session id if
 * missing and a new record id for every non-sync request. handleMessage runs the matching handler,
 * then replaces nlg with an error tip and fills display and recordId. onActiveChanged unsubscribes
 * and publishes "stop", keeping the session id only when active is true.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.DuiSession;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dialog2.ProcessorConfig;
import app.dialog2.TipsManager;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util2.UuidUtil;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.DmsTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

// publishes dms control events and dispatches incoming events to the registered handlers
public class DmSessionController extends DuiSession {
    public String dmsTag = LogTags.withProcessorTag("qsg_dms");
    /**
     * Subscribed on every start in handleEvent and unsubscribed in onActiveChanged.
     */
    public String[] subscribeTopics = {"dm.output", "dm.timeout", "asr.speech.text"};

    /**
     * registers the event handlers
     * @param busClient dui bus client instance
     */
    public DmSessionController(BusClient busClient) {
        super(busClient);

        // One instance serves both keys, so any state it keeps is shared by the two event types.
        final DmEventProcessor eventProcessor = new DmEventProcessor();
        handlers.put("event.rt", eventProcessor);
        handlers.put("event.dm", eventProcessor);
        handlers.put("event.wakeup", new WakeupEventHandler());

        handlers.put("event.asr", new AsrEventHandler());
        handlers.put("event.network", new NetworkEventHandler());
        handlers.put("event.auth.invalid", new AuthInvalidEventHandler());
        handlers.put("event.exceed.usage", new UsageExceededProcessor());
        handlers.put("event.dm.timeout", new DmTimeoutProcessor());
        handlers.put("event.tts.timeout", new TtsTimeoutEventHandler());
        handlers.put("event.audio.timeout", new AudioTimeoutProcessor());
        handlers.put("event.oneshot", new OneShotEventHandler());
        bindHandlers();
    }

    /**
     * publish dms start with the given request
     * @param intent request object
     */
    @Override
    public void handleEvent(final JSONObject intent) {
        try {
            Logger.logDebugObjects(dmsTag,"startDm in = " + intent.toString());

            // This must run before sessionId is filled below. A brand-new session is always a
            // first dialog; otherwise the speaking flag decides.
            if (TextUtils.isEmpty(sessionId)) {
                intent.put("firstDialog", true);
            } else {
                intent.put("firstDialog", speaking);
            }

            sessionId = TextUtils.isEmpty(sessionId) ? UuidUtil.generateUuid() : sessionId;
            intent.put("sessionId", sessionId);

            String type = intent.optString("requestType");
            // Sync requests reuse the previous requestId and keep the authorized flag. Every other
            // type gets a fresh record id and resets authorized.
            if (!TextUtils.equals("sync", type)) {
                authorized = false;
                requestId = UuidUtil.generateUuid();
                intent.put("recordId", requestId);
            }

            Logger.logDebugObjects(dmsTag, "sessionId = " + sessionId + ", recordId = " + requestId);
            if (ProcessorConfig.asrRouterPartner
                    && TextUtils.equals("speech", type)) {
                intent.put("aiType", "asr");
            }

            if (TextUtils.equals("text", type)) {
                String data = intent.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    // All backslashes are removed. Example: requestId "r1" with data "pl\ay" gives
                    // data "play" and lastIntent "r1_play".
                    data = data.replace("\\", "");
                    intent.put("data", data);
                    lastIntent = requestId + "_" + data;
                }
                // Set for every text request, even when data is empty.
                lastSkill = intent.optString("innerRequestType");
            }

            busClient.subscribe(subscribeTopics);
            String jso = intent.toString();
            Logger.logDebugObjects(dmsTag, "startDm out = " + jso);

            if (TextUtils.equals("speech", type)) {
                CostTimeTracker.getInstance().recorder.beginSession(requestId, sessionId);
            }
            JSONObject json = JsonUtils.copyJson(intent);
            DmsTopicUtil.publishDmsCtrl(busClient, "start", json);

            // Speaking and recording are reset after publishing, so they only affect the
            // firstDialog value of this request.
            speaking = false;
            if (recording) {
                recording = false;
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * publish dms pause
     */
    @Override
    public void onStart() {
        Logger.logDebugObjects(dmsTag, "pauseDm... ");
        DmsTopicUtil.publishDmsCtrl(busClient, "pause", null);
    }

    @Override
    public void onStop() {
        // Once cleared, handleMessage finds no handler and returns the fallback nlg for every
        // event.
        handlers.clear();
    }

    @Override
    public void onCancel() {
        Logger.logDebugObjects(dmsTag, "stopByAsrOnly...");
        connected = true;
    }

    private void fillErrorNlg(JSONObject result) throws JSONException {
        JSONObject error = result.optJSONObject("error");
        if (error != null) {
            String errId = error.optString("errId");
            if (!TextUtils.isEmpty(errId)) {
                String errorTip = TipsManager.getTip(errId);
                if (!TextUtils.isEmpty(errorTip)) {
                    // The tip replaces nlg, and speakUrl is removed along with it.
                    result.put("nlg", errorTip);
                    result.remove("speakUrl");
                }
            }
        }
    }

    private void fillDisplay(JSONObject result) throws JSONException {
        // audioText wins over nlg. Example: audioText empty and nlg "ok" gives display "ok"; if
        // both are empty, no display key is set.
        String  display = result.optString("audioText");
        if (TextUtils.isEmpty(display)) {
            display = result.optString("nlg");
        }

        if (!TextUtils.isEmpty(display)) {
            result.put("display", display);
        }

        // The current requestId is added only when the result has no recordId of its own.
        if (!TextUtils.isEmpty(requestId) && TextUtils.isEmpty(result.optString("recordId"))) {
            result.put("recordId", requestId);
        }

        if (ProcessorConfig.asrRouterPartner) {
            // nlg is removed after display was copied from it, so display survives in ASR-only
            // mode.
            result.remove("nlg");
            Logger.logDebugObjects(dmsTag, "ASRONLY, drop nlg");
        }
    }

    @Override
    public void onActiveChanged(final boolean active) {
        Logger.logDebugObjects(dmsTag, "stopDm notClearSession = " + active);
        // requestId is always cleared; sessionId is cleared only when active is false.
        if (!active) {
            sessionId = null;
        }
        requestId = null;

        busClient.unsubscribe(subscribeTopics);
        DmsTopicUtil.publishDmsCtrl(busClient, "stop", null);
    }

    @Override
    public JSONObject handleMessage(String intent, JSONObject data) {
        Logger.logDebugObjects(dmsTag,"feed event =", intent, ", data =", data);
        JSONObject result = new JSONObject();
        if (data == null) {
            Logger.logFatalObjects(dmsTag, "data is null, return...");
            // Null data yields an empty result, with no fallback nlg and no display.
            return result;
        }

        try {
            final EventHandler handler = handlers.get(intent);
            if (handler != null) {
                handler.process(result, data);
            } else {
                // An unknown event name gets a fixed fallback nlg, which still goes through the
                // error and display steps below.
                result.put("nlg","我好像不明白");
            }

            // assemble result nlg using error id
            fillErrorNlg(result);

            // fill display
            fillDisplay(result);
        } catch (Exception e) {
            // Exceptions from handlers are swallowed, and whatever the result held at that point
            // is returned.
            AIJavaException.printException(e);
        }

        return result;
    }
}
