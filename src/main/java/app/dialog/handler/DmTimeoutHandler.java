/*
 * Handles a dialog-manager timeout by always marking the session to end, and, only while a dialog
 * is active and ASR-only mode is off, adding a timeout reply text, the 071302 error entry and the
 * end-session reason. The inherited addErrorSource and addSessionId calls then run on the filled
 * result.
 */
package app.dialog.handler;

import android.text.TextUtils;

import org.json.JSONObject;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.dialog2.TipsManager;
import app.prefs.LogTags;

public class DmTimeoutHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("dialog_EventDmTimeout");

    @Override
    public void handle(JSONObject resultJson, JSONObject dataObj) throws Exception {
        // Set before the checks so that even a dropped timeout ends the session.
        resultJson.put("shouldEndSession", true);
        if (ProcessorConfig.asrRouterPartner) {
            Logger.logFatalObjects(TAG, "ASRONLY, drop event.dm.timeout");
        } else if (TextUtils.isEmpty(this.session.sessionId)) {
            Logger.logDebugObjects(TAG, "doDmTimeoutTask not in dialog, return...");
        } else {
            String text = TipsManager.getText("dmtimeout");
            // A configured dmtimeout tip wins; otherwise a built-in reply text is used.
            resultJson.put("nlg", TextUtils.isEmpty(text) ? "网速不给力，请稍后再试" : text);
            JSONObject error = ErrorCodes.getInstance().getErrorJson("071302");
            resultJson.put("error", error);
            resultJson.put("endSessionReason", EventReasons.ErrorReason.errorJson("dmTimeout", error.optString("errId"), error.optString("errMsg")));
            addErrorSource(resultJson);
            addSessionId(resultJson);
        }
    }
}
