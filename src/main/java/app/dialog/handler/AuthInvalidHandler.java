/*
 * Ends an active dialog on an authorization failure and does nothing outside a dialog. It chooses
 * the error entry and text from the auth type. That type comes from the local key
 * "/local_keys/auth_type" when set, and otherwise from the AUTH_TYPE player config. The reply
 * always ends the session with an "authError" reason and is tagged with the error source and
 * session id.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.dialog.control.EventReasons;
import app.prefs.LogTags;

import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;

/**
 * 用于处理授权缺失事件。
 *
 */

public class AuthInvalidHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventAuthInvalid");

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {

        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logFatalObjects(TAG, "not in dialog, return...");
            return;
        }


        String auth_type = LocalKeysStore.getInstance().getString("/local_keys/auth_type");
        String spAuthType = TextUtils.isEmpty(auth_type)
                ? PlayerConfig.getInstance().getStringConfig("AUTH_TYPE")
                : auth_type;
        String text;
        JSONObject error;
        // Example: auth type "profile" with event errId "071319" uses that error entry and the
        // unauthorized text. "profile" with any other errId uses the default profile entry. Any
        // other auth type, including an empty one, uses a third entry and text.
        if (TextUtils.equals("profile", spAuthType)) {
            error = ErrorCodes.getInstance().getErrorJson("071322");
            if (null != event && TextUtils.equals("071319", event.optString("errId"))) {
                error = ErrorCodes.getInstance().getErrorJson("071319");
                text = "未授权，请先授权";
            } else {
                text = "鉴权失败，请先授权";
            }
        } else {
            error = ErrorCodes.getInstance().getErrorJson("071320");
            text = "鉴权失败，请使用合法凭证";
        }
        json.put("error", error);
        json.put("nlg", text);
        json.put("shouldEndSession", true);
        json.put("endSessionReason",
                EventReasons.ErrorReason.errorJson("authError", error
                        .optString("errId"), error.optString("errMsg")));
        addErrorSource(json);
        addSessionId(json);
    }

}
