/*
 * Turns a network event into a dialog reply, and only does so while a session exists. When the
 * event reports netvalid "false", it fills a spoken offline text, an error entry carrying the
 * event's errDetail, and an end reason of type "network". Separately, in cloud mode with network
 * type "none", it keeps the spoken text only if a custom audio entry has exactly that text as its
 * name. Otherwise nlg and speakUrl are stripped so nothing is spoken.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.TipsManager;
import app.prefs.LogTags;

import com.quavador.libcomm.business.call.TtsCallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于网络错误的事件。
 *
 */

public class NetworkEventHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventNetwork");

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        // The early return also skips the custom-audio check below, so an event outside a dialog
        // leaves the reply untouched.
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logFatalObjects(TAG, "doNetworkTask not in dialog, return...");
            return;
        }

        if (TextUtils.equals(event.optString("netvalid"), "false")
                && !TextUtils.isEmpty(session.sessionId)) {
            String offlineText = TipsManager.getText("offlineWords");
            // A non-empty configured "offlineWords" text overrides the built-in fallback sentence.
            json.put("nlg", TextUtils.isEmpty(offlineText) ? "网络离线了，我听不懂你说什么" : offlineText);
            JSONObject error = ErrorCodes.getInstance().getErrorJson("071303");
            error.put("errDetail", event.opt("errDetail"));
            json.put("error", error);
            json.put("shouldEndSession", true);
            JSONObject reason = EventReasons.ErrorReason.errorJsonWithDetail("network", error
                    .optString("errId"),
                    error.optString("errMsg"), event.opt("errDetail"));
            addErrorSource(json);
            addSessionId(json);
            json.put("endSessionReason", reason);
        }

        // 本地资源播放
        String mode = event.optString("mode");
        String networkType = event.optString("networktype");
        Logger.logDebugObjects(TAG, "doNetworkTask mode = " + mode
                + ", networktype = " + networkType);

        // This check runs whether or not the offline branch above filled nlg, so the match below
        // compares against whatever nlg the reply holds at this point.
        if (TextUtils.equals(mode, "cloud") && TextUtils.equals(networkType, "none")) {
            String customAudioJson = TtsCallUtil.callGetCustomAudio(session.busClient);
            Logger.logDebugObjects(TAG, "doNetworkTask " +
                    "customAudioJson = " + customAudioJson);
            if (TextUtils.isEmpty(customAudioJson)) {
                return;
            }
            // The returned string is parsed as an array of objects with "name" and "path"; a
            // string that is not a JSON array throws JSONException out of handle.
            JSONArray customAudioJsonArray = new JSONArray(customAudioJson);
            boolean matched = false;
            for (int i = 0; i < customAudioJsonArray.length(); i++) {
                JSONObject audioJson = customAudioJsonArray.getJSONObject(i);
                if (audioJson == null) {
                    continue;
                }
                if (TextUtils.equals(audioJson.optString("name"), json.optString("nlg"))) {
                    Logger.logDebugObjects(TAG, "doNetworkTask getCustomAudio matched, name = "
                            + audioJson.optString("name") + ", path = " + audioJson.optString("path"));
                    matched = true;
                    break;
                }
            }
            // Example: nlg is the offline text and no entry carries that name, so both nlg and
            // speakUrl are removed; one matching entry leaves the reply as built.
            if (!matched) {
                json.remove("nlg");
                json.remove("speakUrl");
            }
        }
    }
}
