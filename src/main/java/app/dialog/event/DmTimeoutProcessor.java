/*
 * Handles a dialog-manager timeout inside an active dialog by filling jsonObj with a spoken tip,
 * the error for code 071302 and a dmTimeout end reason, then adding error source and session id
 * through the base class. It is skipped in ASR-only mode or when no session id is set.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.dialog2.TipsManager;
import app.prefs.LogTags;

import org.json.JSONObject;

public class DmTimeoutProcessor extends EventHandler {
    public static final String EVENT_TAG = LogTags.withProcessorTag("qsg_EventDmTimeout");

    @Override
    public void handle(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        if (ProcessorConfig.asrRouterPartner) {
            Logger.logFatalObjects(EVENT_TAG, "ASRONLY, drop event.dm.timeout");
            return;
        }
        if (TextUtils.isEmpty(this.session.sessionId)) {
            Logger.logDebugObjects(EVENT_TAG, "doDmTimeoutTask not in dialog, return...");
            return;
        }
        jsonObj.put("needRestWss", true);
        String dmTimeoutText = TipsManager.getText("dmtimeout");
        // An empty or missing dmtimeout tip falls back to the built-in text.
        jsonObj.put("nlg", TextUtils.isEmpty(dmTimeoutText) ? "网速不给力，请稍后再试" : dmTimeoutText);
        JSONObject errorJson = ErrorCodes.getInstance().getErrorJson("071302");
        jsonObj.put("error", errorJson);
        jsonObj.put("endSessionReason", EventReasons.ErrorReason.errorJson("dmTimeout", errorJson.optString("errId"), errorJson.optString("errMsg")));
        addErrorSource(jsonObj);
        addSessionId(jsonObj);
    }
}
