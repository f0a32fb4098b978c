/*
 * Fills an authorization-failure result and ends the session; it does nothing while no session id
 * is set. The auth type comes from the local key store, with player config used only when the
 * stored value is empty. Only the "profile" type has two error choices, picked by the incoming
 * errId. All other types get one fixed error and message.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.dialog.control.EventReasons;
import app.prefs.LogTags;

import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;

public class AuthInvalidEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventAuthInvalid");

    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logFatalObjects(TAG, "not in dialog, return...");
            return;
        }

        String authInfo = LocalKeysStore.getInstance().getString("/local_keys/auth_type");
        // A non-empty stored value always wins over the config value.
        String configInfo = TextUtils.isEmpty(authInfo)
                ? PlayerConfig.getInstance().getStringConfig("AUTH_TYPE")
                : authInfo;
        boolean useProfile = TextUtils.equals("profile", configInfo);
        JSONObject error;
        String nlg;
        if (useProfile) {
            error = ErrorCodes.getInstance().getErrorJson("071322");
            nlg = "鉴权失败，请先授权";
            // maybeObj is null-checked here, so a null event simply keeps the default profile
            // error.
            if (maybeObj != null && TextUtils.equals("071319", maybeObj.optString("errId"))) {
                error = ErrorCodes.getInstance().getErrorJson("071319");
                nlg = "未授权，请先授权";
            }
        } else {
            error = ErrorCodes.getInstance().getErrorJson("071320");
            nlg = "鉴权失败，请使用合法凭证";
        }
        dataObj.put("error", error);
        dataObj.put("nlg", nlg);
        dataObj.put("shouldEndSession", true);
        JSONObject endSessionReason = EventReasons.ErrorReason.errorJson("authError",
                error.optString("errId"), error.optString("errMsg"));
        dataObj.put("endSessionReason", endSessionReason);
        // The error source and session id are attached after the error fields have been written.
        addErrorSource(dataObj);
        addSessionId(dataObj);
    }
}
