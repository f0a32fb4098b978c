/*
 * Builds a reply that ends the session when usage is exceeded. It fetches a fixed ErrorCodes
 * entry, sets a fixed spoken text, and gives an "exceedUsage" end reason built from that entry's
 * errId and errMsg. It then tags the error source and session id.
 */
package app.dialog.handler;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.dialog.control.EventReasons;

import org.json.JSONObject;

/**
 * 用于处理超出用量的事件。
 *
 */

public class ExceedUsageHandler extends EventHandler {


    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        JSONObject error = ErrorCodes.getInstance().getErrorJson("071324");
        json.put("error", error);
        json.put("nlg", "超出用量");
        json.put("shouldEndSession", true);
        json.put("endSessionReason", EventReasons.ErrorReason.errorJson("exceedUsage", error
                .optString("errId"), error.optString("errMsg")));
        addErrorSource(json);
        addSessionId(json);
    }

}
