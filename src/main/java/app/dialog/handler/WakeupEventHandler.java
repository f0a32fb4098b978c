/*
 * Turns a wakeup event into a reply by dispatching on its "type". Command and hotword wakeups run
 * an action, while major, avatar-click and partner wakeups open a listening turn. An interrupt
 * only passes the word on. Any wake word is first echoed as final speech text, which the command
 * and hotword paths remove when they ignore the event. Turn-opening paths set the shared session
 * id and publish it in an upload payload. Unknown types leave only the speech entry.
 */
package app.dialog.handler;

import android.text.TextUtils;

import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.costtime.LocalKeysStore;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util2.UuidUtil;

import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONObject;

/**
 * 用于处理普通唤醒事件。
 *
 */

public class WakeupEventHandler extends EventHandler {

    public static final String TAG = LogTags.withProcessorTag("dialog_EventWakeup");

    /**
     * Recreated on each call with the session id of that moment; sub-handlers that generate a new
     * id write it in again before publishing, so the upload matches the reply.
     */
    public JSONObject wakeupJson;

    @Override
    public void handle(JSONObject json, JSONObject event) throws Exception {
        Logger.logDebugObjects(TAG, "wkupObj = " + event);

        String word = event.optString("word");
        String type = event.optString("type");
        if (!TextUtils.isEmpty(word)) {
            json.put("speech", ProcessorJsonBuilder.buildFinalTextMessage(word, type));
        }

        wakeupJson = new JSONObject();
        wakeupJson.put("sessionId", session.sessionId);

        // Types are compared exactly, so for example "Major" matches no branch and only the speech
        // entry is returned.
        if (TextUtils.equals(type, "command")) {
            onCommandWakeup(json, event);
        } else if (TextUtils.equals(type, "interrupt")) {
            onInterruptWakeup(json, event);
        } else if (TextUtils.equals(type, "major")) {
            onMajorWakeup(json, event);
        } else if (TextUtils.equals(type, "ui.avatar.click")) {
            onAvatarClick(json, event);
        } else if (TextUtils.equals(type, "partner")) {
            onPartnerWakeup(json, event);
        } else if (TextUtils.equals(type, "hotword")) {
            onHotwordWakeup(json, event);
        }
    }

    /**
     * 点击头像唤醒
     */

    public void onAvatarClick(JSONObject json, JSONObject event) throws Exception {
        String greeting = event.optString("greeting");
        //生成会话ID
        session.sessionId = UuidUtil.generateUuid();
        session.speaking = true;
        json.put("sessionId", session.sessionId);
        json.put("listen", "on");

        if (TextUtils.isEmpty(greeting)) {
            json.put("tips", "notice");
        } else {
            json.put("nlg", greeting);
        }

        // Avatar clicks publish an input tag of '0', while partner wakeups use '2'.
        JSONObject input = JsonUtils.newBuilder().put("tag", '0').build();
        wakeupJson.put("input", input);
        wakeupJson.put("sessionId", session.sessionId);
        WakeupTopicUtil.publishUploadWakeup(session.busClient, wakeupJson.toString(), null, null);
    }

    /**
     * 命令词唤醒
     */
    public void onCommandWakeup(JSONObject json, JSONObject event) throws Exception {
        // Example: session "abc" is open and should_wkup is missing, so the wakeup is ignored and
        // the speech entry is removed. With should_wkup "true", the command runs and a fresh
        // session replaces the old one.
        String shouldWakeup = event.optString("should_wkup");
        // 正在会话中且不需要唤醒时忽略
        boolean inDialog = !TextUtils.isEmpty(session.sessionId)
                && !TextUtils.equals(shouldWakeup, "true");
        if (inDialog) {
            Logger.logInfoObjects(TAG, "ignore cmd wakeup in dialog");
            // 正在会话中，不执行命令词指令
            json.remove("speech");
            return;
        }

        JSONObject command = new JSONObject();
        command.put("api", "command://" + event.optString("action"));
        JSONObject param = ProcessorJsonBuilder.buildPinyin(event.optString("pinyin"));

        command.put("param", param);
        json.put("command", command);
        // nlg is set even when greeting is empty.
        json.put("nlg", event.optString("greeting"));

        if (TextUtils.equals(shouldWakeup, "true")) {
            // 需要进入唤醒的状态
            session.sessionId = UuidUtil.generateUuid();
            json.put("listen", "on");
        } else {
            // Without should_wkup the command runs once and the session ends with reason
            // "wakeup.command"; no session id is created here.
            json.put("shouldEndSession", true);
            JSONObject endReason = EventReasons.ErrorReason.normalJson("wakeup.command");
            json.put("endSessionReason", endReason);
        }
    }

    /**
     * 热词唤醒
     */
    public void onHotwordWakeup(JSONObject json, JSONObject event) throws Exception {
        String shouldWakeup = event.optString("should_wkup");
        Logger.logDebugObjects(TAG, "handleHotWord shouldWkup = " + shouldWakeup + ", mSessionId = "
                + session.sessionId);
        boolean inDialog = !TextUtils.equals(shouldWakeup, "true")
                && !TextUtils.isEmpty(session.sessionId);
        if (inDialog) {
            Logger.logInfoObjects(TAG, "ignore hotword wakeup in dialog");
            // 正在会话中，不执行热词指令
            json.remove("speech");
            return;
        }

        String action = event.optString("action");
        // A missing action falls back to "sys.action.hotword". The whole event becomes the command
        // param, whereas the command path passes only the params built from pinyin.
        action = TextUtils.isEmpty(action) ? "sys.action.hotword" : action;
        JSONObject command = new JSONObject();
        command.put("api", "command://" + action);
        command.put("param", event);

        json.put("command", command);
        if (TextUtils.equals(shouldWakeup, "true")) {
            Logger.logDebugObjects(TAG, "handleHotWord need reset sessionId");
            session.sessionId = UuidUtil.generateUuid();
            json.put("listen", "on");
        } else {
            json.put("shouldEndSession", true);
            JSONObject endReason = EventReasons.ErrorReason.normalJson("wakeup.hotword");
            json.put("endSessionReason", endReason);
        }
    }

    /**
     * 打断唤醒
     */
    public void onInterruptWakeup(JSONObject json, JSONObject event) throws Exception {
        // Keeps the current session as it is and publishes no wakeup upload.
        json.put("refText", event.optString("word"));
        json.put("sessionId", session.sessionId);
    }

    /**
     * 主唤醒词唤醒
     */
    public void onMajorWakeup(JSONObject json, JSONObject event) throws Exception {
        String greeting = event.optString("greeting");

        // With wakeupRedialog, every major wakeup starts a fresh session marked speaking.
        // Otherwise an existing session is reused with speaking false and recording true, so ASR
        // results are dropped until the next start request clears recording.
        if (ProcessorConfig.wakeupRedialog) {
            session.sessionId = UuidUtil.generateUuid();
            session.speaking = true;
        } else {
            session.sessionId = TextUtils.isEmpty(session.sessionId)
                    ? UuidUtil.generateUuid() : session.sessionId;
            session.recording = true;
            session.speaking = false;
        }
        json.put("sessionId", session.sessionId);
        json.put("listen", "on");

        if (TextUtils.isEmpty(greeting)) {
            json.put("tips", "notice");
        } else {
            json.put("nlg", greeting);
        }
        wakeupJson.put("sessionId", session.sessionId);
        wakeupJson.put("set_session_id", true);

        WakeupTopicUtil
                .publishUploadWakeup(session.busClient, wakeupJson.toString(), null, null);
    }

    /**
     * partner唤醒
     */
    public void onPartnerWakeup(JSONObject json, JSONObject event) throws Exception {
        String greeting = event.optString("greeting");
        //第二轮或未完成会话的默认保持旧的sessionId
        session.speaking = TextUtils.isEmpty(session.sessionId);
        if (ProcessorConfig.wakeupRedialog) {
            session.sessionId = UuidUtil.generateUuid();
        } else {
            session.sessionId = TextUtils.isEmpty(session.sessionId)
                    ? UuidUtil.generateUuid() : session.sessionId;
        }
        json.put("sessionId", session.sessionId);
        json.put("listen", "on");
        if (!TextUtils.isEmpty(greeting)) {
            json.put("nlg", greeting);
        }
        //如果当前打开了二轮开关，则不显示提示信息
        boolean noTips = TextUtils.equals(
                ProcessorConfig.oneshotMidTime == -1 &&
                        ProcessorConfig.oneshotEndTime == -1
                        ? LocalKeysStore.getInstance().getString("/local_keys/asr/secondround")
                        : "",
                "true");
        if (!noTips && TextUtils.isEmpty(greeting)) {
            json.put("tips", "notice");
        }
        JSONObject input = JsonUtils.newBuilder().put("tag", '2').build();
        wakeupJson.put("input", input);
        wakeupJson.put("sessionId", session.sessionId);

        WakeupTopicUtil
                .publishUploadWakeup(session.busClient, wakeupJson.toString(), null, null);
    }
}
