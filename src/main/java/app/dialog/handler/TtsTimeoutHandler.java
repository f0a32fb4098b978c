/*
 * Ends an active dialog when TTS times out. It sets a configured or built-in spoken text, an error
 * entry and a "ttsTimeout" end reason, then clears the shared session id. Without a session id it
 * returns and leaves the reply untouched.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.TipsManager;
import app.prefs.LogTags;

import org.json.JSONObject;

/**
 * 用于处理TTS_TIMEOUT事件。
 *
 */

public class TtsTimeoutHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventTtsTimeout");

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logDebugObjects(TAG, "doTtsTimeoutTask not in dialog, return...");
            return;
        }

        String ttstimeout = TipsManager.getText("ttstimeout");
        json.put("nlg", TextUtils.isEmpty(ttstimeout) ? "网络不给力，我没法说话了" : ttstimeout);
        JSONObject error = ErrorCodes.getInstance().getErrorJson("071301");
        json.put("error", error);
        json.put("shouldEndSession", true);

        String errId = error.optString("errId");
        String errMsg = error.optString("errMsg");
        JSONObject endReason = EventReasons
                .ErrorReason
                .errorJson("ttsTimeout", errId, errMsg);
        json.put("endSessionReason", endReason);
        // With the id cleared, the next wakeup or start request opens a new session, and further
        // TTS timeouts are ignored until then.
        session.sessionId = null;
    }
}
