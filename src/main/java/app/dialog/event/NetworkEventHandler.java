/*
 * Turns a network event into dialog output fields in dataObj, and does nothing while no session id
 * is set. When "netvalid" reads as "false", it fills an offline text, an error that carries the
 * event's errDetail, and end-of-session fields. Then, independently, in cloud mode with no network
 * type it asks the TTS service for its custom audio list. It keeps nlg and speakUrl only when an
 * entry's name equals the current nlg.
 */
package app.dialog.event;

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

public class NetworkEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventNetwork");

    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        // optString also turns a JSON boolean false into the string "false", so both encodings
        // match the check below.
        String network = maybeObj.optString("netvalid");
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logFatalObjects(TAG, "doNetworkTask not in dialog, return...");
            return;
        }

        if (TextUtils.equals(network, "false") && !TextUtils.isEmpty(session.sessionId)) {
            String nlg = TipsManager.getText("offlineWords");
            // Text from TipsManager wins; the built-in string is used only when it is empty.
            nlg = TextUtils.isEmpty(nlg) ? "网络离线了，我听不懂你说什么" : nlg;

            dataObj.put("nlg", nlg);
            dataObj.put("audioText", nlg);
            JSONObject error = ErrorCodes.getInstance().getErrorJson("071303");
            // If the event has no errDetail, opt returns null and org.json's put drops the key
            // instead of storing a null.
            error.put("errDetail", maybeObj.opt("errDetail"));
            dataObj.put("error", error);
            dataObj.put("shouldEndSession", true);
            addErrorSource(dataObj);
            addSessionId(dataObj);
            JSONObject endSessionReason = EventReasons.ErrorReason.errorJsonWithDetail("network",
                    error.optString("errId"), error.optString("errMsg"), maybeObj.opt("errDetail"));
            dataObj.put("endSessionReason", endSessionReason);
        }
        // This block runs whether or not the offline branch did, so the nlg compared below is
        // either the offline text just set or whatever dataObj already held, possibly empty.
        String mode = maybeObj.optString("mode");
        String networktype = maybeObj.optString("networktype");
        Logger.logDebugObjects(TAG, "doNetworkTask mode = " + mode + ", networktype = " + networktype);
        // The network type is matched both as "none" and as the literal string "null".
        if (TextUtils.equals(mode, "cloud") && (TextUtils.equals(networktype, "none") || TextUtils.equals(networktype, "null"))) {
            String customAudioJsonString = TtsCallUtil.callGetCustomAudio(session.busClient);
            Logger.logDebugObjects(TAG, "doNetworkTask customAudioJson = " + customAudioJsonString);

            // With no custom audio list, nlg and speakUrl are left untouched.
            if (TextUtils.isEmpty(customAudioJsonString)) {
                return;
            }

            boolean hasCustomAudio = false;
            // Malformed text makes the JSONArray constructor throw JSONException, which propagates
            // out of handle.
            JSONArray array = new JSONArray(customAudioJsonString);
            for (int index = 0; index < array.length(); index++) {
                JSONObject jsonObject = array.getJSONObject(index);
                // Example: if nlg is the offline text and one entry's name is that same text, the
                // loop stops and the speech fields are kept.
                if (jsonObject != null && TextUtils.equals(jsonObject.optString("name"), dataObj.optString("nlg"))) {
                    hasCustomAudio = true;
                    Logger.logDebugObjects(TAG, "doNetworkTask getCustomAudio matched, name = " + jsonObject.optString("name") + ", path = " + jsonObject.optString("path"));
                    break;
                }
            }

            if (!hasCustomAudio) {
                dataObj.remove("nlg");
                dataObj.remove("speakUrl");
            }
        }
    }
}
