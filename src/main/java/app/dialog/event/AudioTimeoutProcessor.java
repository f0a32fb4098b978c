/*
 * Turns an audio timeout during a dialog into an error reply that ends the session. It fills
 * jsonObj with a spoken message, the error for code 071321 and an audioTimeout end reason, then
 * drops the session id. Outside a dialog it does nothing.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.TipsManager;
import app.prefs.LogTags;

import org.json.JSONObject;

public class AudioTimeoutProcessor extends EventHandler {
    public static final String AUDIO_TIMEOUT_TAG = LogTags.withProcessorTag("qsg_EventAudioTimeout");

    @Override
    public void handle(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logDebugObjects(AUDIO_TIMEOUT_TAG, "doAudioTimeoutTask not in dialog, return...");
            return;
        }
        String audioTimeoutText = TipsManager.getText("ttstimeout");
        // A tip configured under ttstimeout wins; an empty or missing one falls back to the
        // built-in text.
        jsonObj.put("nlg", TextUtils.isEmpty(audioTimeoutText) ? "网络不给力，我没法说话了" : audioTimeoutText);
        jsonObj.put("tips", "error");
        JSONObject errorJson = ErrorCodes.getInstance().getErrorJson("071321");
        jsonObj.put("error", errorJson);
        jsonObj.put("shouldEndSession", true);
        jsonObj.put("endSessionReason", EventReasons.ErrorReason.errorJson("audioTimeout", errorJson.optString("errId"), errorJson.optString("errMsg")));
        // Cleared last, so a repeated timeout hits the empty-id check above and returns without
        // writing anything.
        session.sessionId = null;
    }
}
