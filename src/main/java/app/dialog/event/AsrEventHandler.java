/*
 * Processes an ASR result through three steps, any of which can stop the chain: partner-mode
 * passthrough, session id matching, and finally copying normalized speech plus recordId into
 * dataObj.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.util2.TextUtil;

import org.json.JSONObject;

public class AsrEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventAsr");

    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        // Set before any check, so even dropped results update lastText. Note that it stores the
        // recordId field, not recognized text.
        session.lastText = maybeObj.optString("recordId");
        if (!handleAsrOnly(dataObj, maybeObj)) {
            return;
        }
        if (!checkSessionId(dataObj, maybeObj)) {
            return;
        }
        putSpeech(dataObj, maybeObj);
    }

    public boolean handleAsrOnly(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        // In partner mode the speech is always written and false is returned, so the session check
        // and putSpeech never run.
        if (ProcessorConfig.asrRouterPartner) {
            int eof = maybeObj.optInt("eof");
            if (eof == 1) {
                // On the final chunk the recordId is overwritten before normalization, so the
                // speech object carries the session's requestId.
                maybeObj.put("recordId", session.requestId); // fill request id
                dataObj.put("shouldEndSession", true);
            }
            dataObj.put("speech", TextUtil.normalizeJsonSpacing(maybeObj));
            return false;
        }

        return true;
    }

    public boolean checkSessionId(JSONObject dataObj, JSONObject maybeObj) throws Exception{
        String sessionId  = maybeObj.optString("sessionId");
        // optString gives "" for a missing id, which never equals a null session.sessionId, so
        // such results are dropped.
        if (!TextUtils.equals(session.sessionId, sessionId)) {
            Logger.logFatalObjects(TAG, "invalid sessionId, drop asr");
            return false;
        }

        return true;
    }

    public boolean putSpeech(JSONObject dataObj, JSONObject maybeObj) throws Exception{
        final JSONObject asrJsonObj = TextUtil.normalizeJsonSpacing(maybeObj);
        dataObj.put("speech", asrJsonObj);
        dataObj.put("recordId", maybeObj.optString("recordId"));

        return true;
    }
}
