/*
 * Answers a usage-limit event by ending the session with the error for code 071324 and a fixed
 * message, without checking whether a dialog is active; error source and session id are then added
 * by the base class.
 */
package app.dialog.event;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.dialog.control.EventReasons;

import org.json.JSONObject;

public class UsageExceededProcessor extends EventHandler {

    @Override
    public void handle(JSONObject jsonObject, JSONObject data) throws Exception {
        JSONObject errorJson = ErrorCodes.getInstance().getErrorJson("071324");
        jsonObject.put("error", errorJson);
        jsonObject.put("nlg", "超出用量");
        jsonObject.put("shouldEndSession", true);
        jsonObject.put("endSessionReason", EventReasons.ErrorReason.errorJson("exceedUsage", errorJson.optString("errId"), errorJson.optString("errMsg")));
        addErrorSource(jsonObject);
        addSessionId(jsonObject);
    }
}
