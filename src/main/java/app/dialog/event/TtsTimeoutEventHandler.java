/*
 * Ends the current dialog on a TTS timeout by filling nlg, an error, and end-of-session fields
 * into dataObj, then clearing the session id; it does nothing while no session id is set.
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

public class TtsTimeoutEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventTtsTimeout");

    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logDebugObjects(TAG, "doTtsTimeoutTask not in dialog, return...");
            return;
        }

        String nlg = TipsManager.getText("ttstimeout");
        // TipsManager text wins; the built-in string is used only when it is empty.
        nlg = TextUtils.isEmpty(nlg) ? "网络不给力，我没法说话了" : nlg;
        dataObj.put("nlg", nlg);

        JSONObject error = ErrorCodes.getInstance().getErrorJson("071301");
        dataObj.put("error", error);

        dataObj.put("shouldEndSession", true);
        dataObj.put("endSessionReason", EventReasons.ErrorReason.errorJson( "ttsTimeout",
                error.optString("errId"), error.optString("errMsg")));

        // Cleared last, after the fields above are written, so any later event handler sees no
        // active session.
        session.sessionId = null;
    }
}
