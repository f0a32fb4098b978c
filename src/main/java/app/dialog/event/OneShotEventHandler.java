/*
 * Handles oneshot wakeup events in stages chosen by the event's "round" field. Round 0 uploads the
 * wakeup with the current session id and marks the session as speaking. It then puts listen-on for
 * quickstart, a cached suffix-phrase form of the wake word, or the plain word. Round 1 asks to
 * keep listening with the greeting as nlg, and round 2 ends the session with an error reason. Any
 * other round leaves dataObj unchanged.
 */
package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.util2.TextUtil;

import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneShotEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventOneShot");
    public JSONObject wkupObj;
    /**
     * Keyed by wake word and never cleared, so it grows by one entry per distinct word seen.
     */
    public Map<String,String> oneshotCache = new HashMap<>();


    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        String scene = maybeObj.optString("type");
        // optInt yields 0 when "round" is absent, so such an event takes the round-0 path.
        int round = maybeObj.optInt("round");
        String wakeupWord = maybeObj.optString("word");

        // Rebuilt on every call, so fields from an earlier event never leak into a later upload.
        wkupObj = new JSONObject();
        if (round == 0) {
            Logger.logDebugObjects(TAG, "RESTARTDIALOG = " + ProcessorConfig.wakeupRedialog);
            wkupObj.put("sessionId", session.sessionId);
            wkupObj.put("set_session_id", true);
            WakeupTopicUtil.publishUploadWakeup(session.busClient, wkupObj.toString(), null, null);

            session.speaking = true;
            dataObj.put("sessionId", session.sessionId);
            if(TextUtils.equals("quickstart", scene)) {
                dataObj.put("listen", "on");
            } else if (ProcessorConfig.optOneshotDropWord && !TextUtils.isEmpty(wakeupWord)){
                // The cache makes buildSuffixPhrases run once per distinct wake word.
                if(!oneshotCache.containsKey(wakeupWord)) {
                    oneshotCache.put(wakeupWord, TextUtil.buildSuffixPhrases(wakeupWord));
                }
                dataObj.put("oneshot", oneshotCache.get(wakeupWord));
                dataObj.put("oriWkupWord",wakeupWord);
            } else{
                dataObj.put("oneshot", wakeupWord);
            }
        } else if (round == 1) {
            dataObj.put("from", "oneshot.major");
            dataObj.put("listen", "on");
            dataObj.put("nlg", maybeObj.optString("greeting"));
            session.speaking = true;
            // Notice tips are added only for quickstart, and only when the greeting was empty.
            if (TextUtils.equals("quickstart", scene) && TextUtils.isEmpty(dataObj.optString("nlg"))) {
                dataObj.put("tips", "notice");
            }
        } else if (round == 2) {
            // With the "partner" router, round 2 returns without setting any end-of-session
            // fields.
            if (TextUtils.equals(ProcessorConfig.dmRouter,"partner")) {
                Logger.logFatalObjects(TAG, "doOneshotTask mDmRouter is partner, return...");
                return;
            }
            dataObj.put("shouldEndSession", true);
            JSONObject error = ErrorCodes.getInstance().getErrorJson("071304");
            dataObj.put("endSessionReason", EventReasons.ErrorReason
                    .errorJson("oneshot", error.optString("errId"), error.optString("errMsg")));
        }
    }
}
