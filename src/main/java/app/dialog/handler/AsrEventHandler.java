/*
 * Filters ASR results before they reach the dialog reply. In ASR-only partner routing, every
 * result is forwarded as speech, and an eof result also ends the session. Otherwise a result must
 * match the current session id while not recording, unless DM is routed to partner. Its recordId
 * must also contain the current requestId. Only then is it forwarded with that recordId. Any check
 * that returns false stops handle.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.util2.TextUtil;

import org.json.JSONObject;

/**
 * 用于处理ASR事件。
 *
 */

public class AsrEventHandler extends EventHandler {


    public static final String TAG = LogTags.withProcessorTag("dialog_EventAsr");

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        if (!handleAsrOnly(json, event)) {
            return;
        }

        if (!checkSessionId(json, event)) {
            return;
        }

        if (!checkRecordId(json, event)) {
            return;
        }

        sendSpeech(json, event);
    }

    public boolean handleAsrOnly(JSONObject json, JSONObject event) throws Exception {
        if (ProcessorConfig.asrRouterPartner) {
            if (event.optInt("eof") == 1) {
                // On the final (eof == 1) result, the current requestId is written into the event
                // before it is serialized as speech.
                event.put("recordId", session.requestId);
                json.put("shouldEndSession", true);
            }
            json.put("speech", TextUtil.normalizeJsonSpacing(event));
            return false;
        }
        return true;
    }

    public boolean checkRecordId(JSONObject json, JSONObject event) throws Exception {
        if (TextUtils.isEmpty(session.requestId)) {
            Logger.logFatalObjects(TAG, "self.recordId is nil, drop");
            return false;
        }
        // The test uses contains, so for requestId "r1" both "r1" and "r1-2" are accepted.
        if (!event.optString("recordId").contains(session.requestId)) {
            Logger.logFatalObjects(TAG, "invalid recordId, drop asr");
            return false;
        }
        return true;
    }

    public boolean checkSessionId(JSONObject json, JSONObject event) throws Exception {
        // Also rejects results while recording is set; when DM is routed to partner, both a
        // mismatch and recording are only logged and the result passes.
        if (!TextUtils.equals(session.sessionId, event.optString("sessionId"))
                || session.recording) {
            if (!TextUtils.equals("partner", ProcessorConfig.dmRouter)) {
                Logger.logFatalObjects(TAG, "invalid sessionId, drop asr");
                return false;
            } else {
                Logger.logDebugObjects(TAG, "partner takes over DM, skip drop");
            }
        }

        return true;
    }

    public boolean sendSpeech(JSONObject json, JSONObject event) throws Exception {
        json.put("speech", TextUtil.normalizeJsonSpacing(event));
        json.put("recordId", event.optString("recordId"));
        // connected is set by DialogEventHandler.onCancel. The first accepted result afterwards
        // issues one stop that keeps the session id, then clears the flag so later results do not
        // stop again.
        if (session.connected) {
            //掉一次stopDialog,不清除上下文
            session.onActiveChanged(false);
            session.connected = false;
        }
        return true;
    }
}
