/*
 * Handles a oneshot wakeup event, picking the round from the event's "round" field. Round 0
 * settles the shared session id, publishes it to the wakeup upload topic, and asks either to
 * listen (quickstart) or to treat the wake word as oneshot input. Round 1 opens listening with the
 * event's greeting. Round 2 ends the session with a "oneshot" error reason unless the DM router is
 * "partner". Any other round leaves the reply empty, and only wordCache survives between calls.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.util2.TextUtil;
import app.util2.UuidUtil;

import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于处理oneshot唤醒的一轮二轮事件。
 *
 */
public class OneShotEventHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventOneShot");

    /**
     * Replaced with a fresh object on every call, so no payload fields carry over from an earlier
     * event.
     */
    public JSONObject wakeupJson;
    /**
     * Caches the suffix phrases built from each raw wake word, so each distinct word is built once
     * for the life of this handler; entries are never removed.
     */
    public Map<String, String> wordCache = new HashMap<>();

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        String type = event.optString("type");
        // optInt yields 0 when "round" is missing, so such an event is handled as the first round.
        int round = event.optInt("round");
        String oriWkupWord = event.optString("word");
        wakeupJson = new JSONObject();
        if (round == 0) { // round == 0 第一轮

            Logger.logDebugObjects(TAG, "RESTARTDIALOG = " + ProcessorConfig.wakeupRedialog);
            if (ProcessorConfig.wakeupRedialog) {
                session.sessionId = UuidUtil.generateUuid();
            } else {
                session.sessionId = TextUtils.isEmpty(session.sessionId)
                        ? UuidUtil.generateUuid() : session.sessionId;
                // recording is set only when an existing session may be kept; while it stays true,
                // AsrEventHandler drops ASR results unless DM is routed to partner, and
                // DialogEventHandler clears it on the next start request.
                session.recording = true;
            }
            wakeupJson.put("sessionId", session.sessionId);
            wakeupJson.put("set_session_id", true);
            WakeupTopicUtil.publishUploadWakeup(session.busClient, wakeupJson.toString(), null, null);
            session.speaking = true;
            json.put("sessionId", session.sessionId);
            if (TextUtils.equals("quickstart", type)) {
                json.put("listen", "on");
            } else {
                // With optOneshotDropWord on, "oneshot" carries the phrases from
                // TextUtil.buildSuffixPhrases instead of the raw word, and the raw word goes along
                // as oriWkupWord.
                if (ProcessorConfig.optOneshotDropWord && !TextUtils.isEmpty(oriWkupWord)) {
                    if (!wordCache.containsKey(oriWkupWord)) {
                        wordCache.put(oriWkupWord, TextUtil.buildSuffixPhrases(oriWkupWord));
                    }
                    json.put("oneshot", wordCache.get(oriWkupWord));
                    json.put("oriWkupWord", oriWkupWord);
                } else {
                    json.put("oneshot", oriWkupWord);
                }
            }
        } else if (round == 1) { // round == 1 第二轮
            json.put("listen", "on");
            json.put("nlg", event.optString("greeting"));
            session.speaking = true;
            // nlg was just set from the greeting, so the notice tip is added only for quickstart
            // events whose greeting is empty.
            if (TextUtils.equals("quickstart", type)
                    && TextUtils.isEmpty(json.optString("nlg"))) {
                json.put("tips", "notice");
            }
        } else if (round == 2) { // round == 2 第三轮
            // PARTNER模式下直接忽略此次oneshot事件
            if (TextUtils.equals(ProcessorConfig.dmRouter, "partner")) {
                Logger.logFatalObjects(TAG, "doOneshotTask mDmRouter is partner, return...");
            } else {
                json.put("shouldEndSession", true);
                JSONObject error =
                        ErrorCodes
                                .getInstance()
                                .getErrorJson("071304");
                String errId = error.optString("errId");
                String errMsg = error.optString("errMsg");
                JSONObject endReason = EventReasons
                        .ErrorReason
                        .errorJson("oneshot", errId, errMsg);
                json.put("endSessionReason",
                        endReason);
            }
        }
    }
}
