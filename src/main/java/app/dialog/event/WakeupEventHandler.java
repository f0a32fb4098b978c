package app.dialog.event;

import android.text.TextUtils;

import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONObject;

public class WakeupEventHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("qsg_EventWakeup");
    public JSONObject wkupObj;


    @Override
    public void handle(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        Logger.logDebugObjects(TAG, "wkupObj = " + maybeObj);

        String text = maybeObj.optString("word");
        String type = maybeObj.optString("type");
        if (!TextUtils.isEmpty(text)) {
            // This runs before dispatch, so even unknown types get the speech field.
            dataObj.put("speech", ProcessorJsonBuilder.buildFinalTextMessage(text, type));
        }

        wkupObj = new JSONObject();
        // When session.sessionId is null, org.json's put leaves the key out instead of storing
        // null.
        wkupObj.put("sessionId", session.sessionId);

        if (TextUtils.equals(type, "command")) {
            handleCommand(dataObj, maybeObj);
        } else if (TextUtils.equals(type, "interrupt")) {
            handleInterrupt(dataObj, maybeObj);
        } else if (TextUtils.equals(type, "major")) {
            handleMajor(dataObj, maybeObj);
        } else if (TextUtils.equals(type, "ui.avatar.click")) {
            handleAvatarClick(dataObj, maybeObj);
        } else if (TextUtils.equals(type, "partner")) {
            handlePartner(dataObj, maybeObj);
        } else if (TextUtils.equals(type, "hotword")) {
            handleHotWord(dataObj, maybeObj);
        }
    }

    public void handleAvatarClick(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        String nlg = maybeObj.optString("greeting");
        session.speaking = true;
        dataObj.put("sessionId", session.sessionId);
        dataObj.put("listen", "on");
        if (TextUtils.isEmpty(nlg)) {
            dataObj.put("tips", "notice");
        } else {
            dataObj.put("nlg", nlg);
        }

        // The tag value is '0' here and '2' in handlePartner; the upload path is otherwise
        // identical.
        JSONObject wkupSysObj = JsonUtils.newBuilder().put("tag",'0').build();
        wkupObj.put("input", wkupSysObj);
        WakeupTopicUtil.publishUploadWakeup(session.busClient, wkupObj.toString(), null, null);
    }

    public void handleCommand(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        JSONObject commandObj = new JSONObject();
        String nlg = maybeObj.optString("greeting");
        String shouldWkup = maybeObj.optString("should_wkup");
        // isDelayListening takes priority: when true, listening continues whatever should_wkup and
        // dialog_state say.
        boolean isDelayListening = maybeObj.optBoolean("isDelayListening");
        String action = maybeObj.optString("action");
        commandObj.put("api", "command://" + action);
        // The command param is built from the pinyin field, not from the whole event as in
        // handleHotWord.
        commandObj.put("param", ProcessorJsonBuilder.buildPinyin(maybeObj.optString("pinyin")));
        dataObj.put("command", commandObj);
        dataObj.put("nlg", nlg);

        Logger.logDebugObjects(TAG, "handleCommand isDelayListening = " + isDelayListening);
        if (isDelayListening) {
            dataObj.put("listen", "on");
        } else {
            // should_wkup is compared as the string "true". Example: "true" with dialog_state
            // "avatar.silence" ends the session with reason wakeup.command.
            if (TextUtils.equals(shouldWkup, "true") && (!TextUtils.equals(maybeObj.optString("dialog_state"),
                            "avatar.silence"))) {
                dataObj.put("listen", "on");
            } else {
                dataObj.put("shouldEndSession", true);
                dataObj.put("endSessionReason",
                        EventReasons.ErrorReason.normalJson("wakeup.command"));
            }
        }
    }

    public void handleHotWord(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        boolean isDelayListening = maybeObj.optBoolean("isDelayListening");
        String shouldWkup = maybeObj.optString("should_wkup");

        JSONObject commandObj = new JSONObject();
        String action = maybeObj.optString("action");
        // An empty action falls back to a default hotword action.
        action = TextUtils.isEmpty(action) ? "sys.action.hotword" : action;
        commandObj.put("api", "command://" + action);
        // The whole incoming event is passed as the command's param.
        commandObj.put("param", maybeObj);
        dataObj.put("command", commandObj);

        Logger.logDebugObjects(TAG, "handleHotWord isDelayListening = " + isDelayListening + ", shouldWkup = " + shouldWkup);
        if (isDelayListening) {
            dataObj.put("listen", "on");
        } else {
            // The same rule as in handleCommand, but the end reason is wakeup.hotword.
            if (TextUtils.equals(shouldWkup, "true") && (!TextUtils.equals(maybeObj.optString("dialog_state"),
                            "avatar.silence"))) {
                dataObj.put("listen", "on");
            } else {
                dataObj.put("shouldEndSession", true);
                dataObj.put("endSessionReason",
                        EventReasons.ErrorReason.normalJson("wakeup.hotword"));
            }
        }
    }

    public void handleInterrupt(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        dataObj.put("refText", maybeObj.optString("word"));
        dataObj.put("sessionId", session.sessionId);
    }

    public void handleMajor(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        String nlg = maybeObj.optString("greeting");

        // With redialog enabled the session is marked speaking only. Otherwise it is marked
        // recording and not speaking.
        if (ProcessorConfig.wakeupRedialog) {
            session.speaking = true;
        } else {
            session.recording = true;
            session.speaking = false;
        }

        dataObj.put("sessionId", session.sessionId);
        dataObj.put("listen", "on");
        dataObj.put("from", "wakeup.major");
        if (TextUtils.isEmpty(nlg)) {
            dataObj.put("tips", "notice");
        } else {
            dataObj.put("nlg", nlg);
        }

        // Only this path asks the upload to set the session id; click and partner uploads don't.
        wkupObj.put("set_session_id", true);
        WakeupTopicUtil.publishUploadWakeup(session.busClient, wkupObj.toString(), null, null);
    }

    public void handlePartner(JSONObject dataObj, JSONObject maybeObj) throws Exception {
        String nlg = maybeObj.optString("greeting");
        // Speaking is set true only when no session exists yet; inside a session it is reset to
        // false.
        session.speaking = TextUtils.isEmpty(session.sessionId);
        dataObj.put("sessionId", session.sessionId);
        dataObj.put("listen", "on");
        if (!TextUtils.isEmpty(nlg)) {
            dataObj.put("nlg", nlg);
        } else {
            dataObj.put("tips", "notice");
        }

        JSONObject wkupSysObj = JsonUtils.newBuilder().put("tag", '2').build();
        wkupObj.put("input", wkupSysObj);
        WakeupTopicUtil.publishUploadWakeup(session.busClient, wkupObj.toString(), null, null);
    }
}
