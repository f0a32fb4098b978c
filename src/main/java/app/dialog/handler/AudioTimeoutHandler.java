/*
 * Ends an active dialog when audio times out. It sets a spoken text, an "error" tip, an error
 * entry and an "audioTimeout" end reason, then clears the shared session id so the next request
 * starts a new session. Events arriving outside a dialog are ignored.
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
 * 用于处理AUDIO_TIMEOUT事件。
 *
 */

public class AudioTimeoutHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventAudioTimeout");

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logDebugObjects(TAG, "doAudioTimeoutTask not in dialog, return...");
            return;
        }

        // Reads the same "ttstimeout" text key as the TTS timeout, so both timeouts speak the same
        // configured words.
        String ttstimeout = TipsManager.getText("ttstimeout");
        json.put("nlg", TextUtils.isEmpty(ttstimeout) ? "网络不给力，我没法说话了" : ttstimeout);
        json.put("tips", "error");
        JSONObject error = ErrorCodes.getInstance().getErrorJson("071321");
        json.put("error", error);
        json.put("shouldEndSession", true);
        json.put("endSessionReason", EventReasons.ErrorReason.errorJson("audioTimeout", error.optString("errId"), error.optString("errMsg")));
        session.sessionId = null;
    }

}
