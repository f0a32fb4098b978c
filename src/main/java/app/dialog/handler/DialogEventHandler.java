/*
 * A DuiSession that owns the sessionId, requestId, speaking, recording and connected state, which
 * every handler registered in its constructor reads and writes. handleEvent stamps a start request
 * with firstDialog, sessionId and usually a new recordId, subscribes to the DM topics and
 * publishes "start". onActiveChanged undoes this by clearing ids, unsubscribing and publishing
 * "stop". handleMessage routes a named event to its handler, then lays configured error tips over
 * the result and fills display and recordId.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.DuiSession;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dialog2.ProcessorConfig;
import app.dialog2.TipsManager;
import app.prefs.JsonUtils;
import app.util2.UuidUtil;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.DmsTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理控制对话的startDm,stopDm流程。
 *
 */

public class DialogEventHandler extends DuiSession {

    public String TAG = app.prefs.LogTags.withProcessorTag("dialog_dms");

    /**
     * The same list is subscribed when a dialog starts and unsubscribed on stop, so both calls
     * always cover identical topics.
     */
    public String[] eventTopics = {
            "dm.output",
            "dm.timeout",
            "asr.speech.text",
    };

    /**
     * The map keys are the event names that handleMessage looks up; an event with no entry gets
     * the fallback reply.
     */
    public DialogEventHandler(BusClient busClient) {
        super(busClient);
        handlers.put("event.dm", new DmOutputHandler());
        handlers.put("event.wakeup", new WakeupEventHandler());
        handlers.put("event.asr", new AsrEventHandler());
        handlers.put("event.network", new NetworkEventHandler());
        handlers.put("event.auth.invalid", new AuthInvalidHandler());
        handlers.put("event.exceed.usage", new ExceedUsageHandler());
        handlers.put("event.dm.timeout", new DmTimeoutHandler());
        handlers.put("event.tts.timeout", new TtsTimeoutHandler());
        handlers.put("event.audio.timeout", new AudioTimeoutHandler());
        handlers.put("event.oneshot", new OneShotEventHandler());

        bindHandlers();
    }

    @Override
    public void handleEvent(JSONObject event) {
        try {

            Logger.logDebugObjects(TAG, "startDm in = ", event.toString());
            // 由于需要在下面进行赋值
            if (TextUtils.isEmpty(sessionId)) {
                event.put("firstDialog", true);
            } else {
                event.put("firstDialog", speaking);
            }
            // sessionId为空时生成新的，否则沿用已有的
            String oldSessionId = sessionId;
            sessionId = TextUtils.isEmpty(oldSessionId) ? UuidUtil.generateUuid() : oldSessionId;
            event.put("sessionId", sessionId);
            String requestType = event.optString("requestType");
            // 非sync请求生成新的recordId
            if (!TextUtils.equals("sync", requestType)) {
                requestId = UuidUtil.generateUuid();
                event.put("recordId", requestId);
            }

            Logger.logDebugObjects(TAG, "sessionId = ", sessionId, ", recordId = ", requestId);

            if (ProcessorConfig.asrRouterPartner && TextUtils.equals("speech", requestType)) {
                event.put("aiType", "asr");
            }

            if (TextUtils.equals("text", requestType)) {
                String data = event.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    // Removes every backslash from text input; for example say \"hi\" becomes say
                    // "hi".
                    data = data.replace("\\", "");
                    event.put("data", data);
                }
            }
            if (busClient != null) {
                //订阅dm事件
                busClient.subscribe(eventTopics);
            }
            String dmParamStr = event.toString();
            Logger.logDebugObjects(TAG, "startDm..., data = ", dmParamStr);

            CostTimeTracker.getInstance().recorder.beginSession(requestId, sessionId);
            JSONObject data = JsonUtils.copyJson(event);
            DmsTopicUtil.publishDmsCtrl(busClient, "start", data);

            // After a start, speaking is false, so the next request in the same session gets
            // firstDialog false unless a handler sets speaking again. Clearing recording lets ASR
            // results for this session pass checkSessionId.
            speaking = false;
            if (recording) {
                recording = false;
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onStart() {
        Logger.logDebugObjects(TAG, "pauseDm... ");
        DmsTopicUtil.publishDmsCtrl(busClient, "pause", null);
    }

    @Override
    public void onStop() {
        handlers.clear();
    }

    @Override
    public void onCancel() {
        Logger.logDebugObjects(TAG, "stopByAsrOnly...");
        // Setting connected makes the next accepted ASR result call onActiveChanged(false) once,
        // and AsrEventHandler.sendSpeech then resets the flag.
        connected = true;
    }

    /**
     * Always returns an object. If the handler throws, the exception is printed and the partly
     * filled result is returned without the tip and display pass.
     */
    @Override
    public JSONObject handleMessage(String event, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            EventHandler eventHandler = handlers.get(event);
            if (eventHandler != null) {
                eventHandler.process(result, data);
            } else {
                result.put("nlg", "我好像不明白");
            }
            // Order matters: the error tip replaces nlg before fillDisplay copies nlg into
            // display, so the display shows the tip.
            applyErrorNlg(result);
            fillDisplay(result);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return result;
    }

    /**
     * Only when the error's errId has a non-empty configured tip does the tip become nlg; speakUrl
     * is removed at the same time.
     */
    private void applyErrorNlg(JSONObject json) throws JSONException {
        JSONObject errorJson = json.optJSONObject("error");
        if (null != errorJson) {
            String errId = errorJson.optString("errId");
            if (!TextUtils.isEmpty(errId)) {
                String errTip = TipsManager.getTip(errId);
                if (!TextUtils.isEmpty(errTip)) {
                    json.put("nlg", errTip);
                    json.remove("speakUrl");
                }
            }
        }
    }

    /**
     * display prefers audioText and falls back to nlg. recordId comes from requestId only when the
     * handler set none. In ASR-only partner mode nlg is removed after display was already taken
     * from it.
     */
    private void fillDisplay(JSONObject json) throws JSONException {
        String display = json.optString("audioText");
        if (TextUtils.isEmpty(display)) {
            display = json.optString("nlg");
        }
        if (!TextUtils.isEmpty(display)) {
            json.put("display", display);
        }
        if (!TextUtils.isEmpty(requestId)) {
            if (TextUtils.isEmpty(json.optString("recordId"))) {
                json.put("recordId", requestId);
            }
        }
        if (ProcessorConfig.asrRouterPartner) {
            json.remove("nlg");
            Logger.logDebugObjects(TAG, "ASRONLY, drop nlg");
        }
    }

    @Override
    public void onActiveChanged(boolean notClearSession) {
        Logger.logDebugObjects(TAG, "stopDm notClearSession = ", notClearSession);
        // true keeps the session id, so a later start continues the same session. requestId is
        // always cleared, so ASR results arriving after a stop fail checkRecordId until the next
        // start.
        if (!notClearSession) {
            sessionId = null;
        }
        requestId = null;
        if (null != busClient) {
            busClient.unsubscribe(eventTopics);
        }
        DmsTopicUtil.publishDmsCtrl(busClient, "stop", null);
    }
}
