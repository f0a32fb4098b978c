/*
 * Runs a dialog-manager task flow on top of DialogHandler. The constructor loads settings into
 * DmState and subscribes to three bus topics, and logEvent routes each delivered topic to a
 * handler. Those handlers clear the sticky copy and forward wakeup or task operations, or reset
 * the speech progress on a shutup. DmTask holds and checks the current task object, and DmState
 * keeps flags that settings and control messages update. onOutput drops tasks marked to be ignored
 * and passes the rest to dmTask, which must be assigned before onOutput or publishLocalTips run,
 * since the constructor leaves it null.
 */
package app.dialog.dm;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.config2.ConfigManager;
import app.util2.UuidUtil;
import app.prefs.JsonUtils;
import app.dialog2.CostTracker;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.dialog2.TipsManager;
import app.avatar.session.DialogHandler;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理任务
 */
public class DmTaskHandler extends DialogHandler {
    /**
     * These strings are the ones logEvent switches on, so a topic added here also needs a case
     * there.
     */
    public String[] subscribedTopics;
    public VoiceController dmListener;
    public DmTask dmTask;
    public CostTracker dialogHelper;

    public DmState state;

    public DmTaskHandler(BusClient busClient) {
        state = new DmState();
        dialogHelper = new CostTracker();
        this.busClient = busClient;
        // The local array shadows the field of the same name, and the field is assigned from it
        // just below.
        String[] subscribedTopics = new String[]{
                "dms.task.operation",
                "shutup", "wkup.operation"};
        this.subscribedTopics = subscribedTopics;
        state.initFromSettings();
        // Subscribing comes last, so state and dialogHelper already exist when topics start
        // arriving.
        busClient.subscribe(subscribedTopics);
    }

    private void handleShutup(JSONObject shutup) {
        Logger.logDebugObjects(tag, "shutup = " + shutup);
        // optString returns "" for a missing key, so only a shutup without a ttsId clears
        // speakList and speakIndex, and a shutup naming a ttsId leaves them as they are.
        if (TextUtils.isEmpty(shutup.optString("ttsId"))) {
            resetState();
        }
    }

    private void handleWkupOperation(JSONObject wkup) {
        Logger.logDebugObjects(tag, "wkupOperation return = " + wkup);
        busClient.removeSticky("wkup.operation");
        wakeupHandler.handleWakeupOperation(wkup);
    }

    private void handleTaskOperation(JSONObject operation) {
        Logger.logDebugObjects(tag, "taskOperation return = " + operation);
        busClient.removeSticky("dms.task.operation");
        taskHandler.handleTaskOperation(operation);
    }

    public void handleTtsMode(JSONObject data) {
        Logger.logDebugObjects(tag, "handleTtsMode data = " + data);
        // A message without "mode" stores "" rather than null.
        state.ttsMode = (data.optString("mode"));
    }

    public void handleOneshotCtrl(JSONObject data) {
        Logger.logDebugObjects(tag, "handleOneshotCtrl data = " + data);
        String enableStatus = data.optString("enableStatus");
        // Only the exact string "enable" turns oneshot on, while a missing key or any other value
        // turns it off. The raw string is still persisted, so that value can be "".
        state.supportOneshot = TextUtils.equals("enable", enableStatus);
        LocalKeysConfig.saveOneshot(enableStatus);
    }

    public void handleDmsWaitOperation(JSONObject dmsWaitOperation) {
        Logger.logDebugObjects(tag, "handleDmsWaitOperation = " + dmsWaitOperation);
        // optBoolean yields false when "enable" is absent and also accepts the strings "true" and
        // "false".
        state.waitDmOperation = dmsWaitOperation.optBoolean("enable");
    }

    public class DmTask {
        public JSONObject taskObj;
        public boolean pending;
        public String inputText;
        public String ttsText;
        public JSONObject pendingTask = new JSONObject();

        public void onTaskChanged(JSONObject task) {

        }

        /**
         * taskObj is replaced and sessionState notified before validation, so an invalid task
         * still becomes the current one. Only a valid task clears the pending state, and the
         * return value reports that validity.
         */
        public boolean initTask(JSONObject taskObj) {
            Logger.logDebugObjects(tag, "DmTask init, taskObj = " + taskObj);
            this.taskObj = taskObj;
            sessionState.handleOneshotTask(this.taskObj);
            if (isValidTask()) {
                resetPendingTask();
                return true;
            }
            return false;
        }

        public void resetDialogIfNeeded() {
            boolean resetDialog = taskObj.optBoolean("resetDialog");
            if (resetDialog) {
                Logger.logDebugObjects(tag, "need resetDialog...");
                // The session is reset first, and then a speech request carrying resetDialog true
                // goes back through onDmInput into session.handleEvent.
                session.reset();
                JSONObject speechRequest = JsonUtils.newBuilder()
                        .put("requestType", "speech").put("resetDialog", resetDialog).build();
                onDmInput(speechRequest);
            }
        }

        public void resetPendingTask() {
            Logger.logDebugObjects(tag, "resetPendingTask");
            pendingTask = new JSONObject();
            pending = false;
        }

        /**
         * A non-empty "dmInput" wins. For example, {"dmInput":"","nlu":{"input":"hi"}} yields
         * "hi", a task with neither key yields null, and an nlu object without "input" yields "".
         */
        public String getInputText(JSONObject task) {
            // "dmInput" wins; otherwise fall back to the NLU input
            String dmInput = task.optString("dmInput");
            String asrText = null;
            if (TextUtils.isEmpty(dmInput)) {
                JSONObject nlu = task.optJSONObject("nlu");
                if (nlu != null) {
                    asrText = nlu.optString("input");
                }
            } else {
                asrText = dmInput;
            }
            Logger.logDebugObjects(tag, "getInputText =", asrText);
            return asrText;
        }

        public String createTtsId() {
            // The id is stored in pendingTask as well as returned, so the pending task records the
            // id of the local audio it announced.
            String ttsId = "inner_" + UuidUtil.generateUuid();
            try {
                pendingTask.put("ttsId", ttsId);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            return ttsId;
        }

        public boolean isValidTask() {
            int taskCount = taskObj.length();
            // The key dump only runs when debug logging is on, and it does not affect the result.
            boolean isDebugLoggable = Logger.isDebugLoggable();
            if (isDebugLoggable) {
                Logger.logInfoObjects(tag, "dm_task:+++++++++++++++++++++++++++++++++++");
                Iterator<String> iterator = taskObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = taskObj.opt(key);
                    Logger.logDebugObjects(tag, "dm_task:", key, " = ", value);
                }
                Logger.logInfoObjects(tag, "dm_task:-----------------------------------");
            }
            if (taskCount == 0) {
                Logger.logFatalObjects(tag, "task is empty, return...");
                return false;
            }
            String recordId = taskObj.optString("recordId");
            boolean isCacheNotEmpty = !TextUtils.isEmpty(recordId);
            // A task whose only key is a non-empty recordId is rejected: {"recordId":"r1"} gives
            // false, while {"recordId":""} passes even though it has one key.
            if (taskCount == 1 && isCacheNotEmpty) {
                Logger.logFatalObjects(tag, "only recordId, return...");
                return false;
            }
            return true;
        }
    }

    public class DmState {
        public boolean supportOneshot;
        public boolean waitDmOperation;
        /**
         * Defaults to true, unlike the other flags, which start false.
         */
        public boolean invokeDialogEnd = true;
        public String currentNetworkType = "default"; //网络状态
        public boolean isPress;
        public boolean supportFullduplex;
        /**
         * Stays true unless the adminSettings config holds exactly "disable".
         */
        public boolean confFullduplexEnable = true;
        public String ttsMode;
        public boolean isSpeaking;
        public boolean isAsrOnly;
        public String customSpeakText;
        public JSONArray speakList;
        public int speakIndex;
        public boolean isSimulateHalfDuplex;
        public boolean isVadTimeOut;
        public boolean isInDialog;
        public boolean pendingStartDm;
        public JSONObject dialogEndCustom;
        public String curPermanentSkill;
        /**
         * Starts as an empty object rather than null.
         */
        public JSONObject asyncInfo = new JSONObject();

        public boolean isPartnerMode() {
            // Partner mode is read from the global ProcessorConfig.dmRouter, not from any field of
            // this state.
            return TextUtils.equals(ProcessorConfig.dmRouter, "partner");
        }

        public boolean noAsr = false;

        public boolean hasValidNetworkType() {
            // An empty value, "none" or the literal string "null" all count as no network, while
            // the initial "default" counts as valid.
            return !TextUtils.isEmpty(currentNetworkType) && !TextUtils.equals(currentNetworkType, "none") && !TextUtils.equals(currentNetworkType, "null");
        }

        public void initFromSettings() {
            supportOneshot = LocalKeysConfig.isOneshotEnabled();
            supportFullduplex = LocalKeysConfig.isQsgEnabledInLdm();
            if (ProcessorConfig.enableLocalDds) {
                // With local DDS enabled, the network type starts as "none", so
                // hasValidNetworkType reports false until something changes it.
                currentNetworkType = "none";
            }
            String fullduplexEnable = ConfigManager.getInstance().getConfigByPath("adminSettings", "fullduplexEnable");
            // A missing or empty config value keeps the default. Any non-empty value other than
            // "disable", such as "enable", sets it to true.
            if (!TextUtils.isEmpty(fullduplexEnable)) {
                confFullduplexEnable = !TextUtils.equals(fullduplexEnable, "disable");
            }
            Logger.logDebugObjects("processor", "InnerInit = " + toString());
        }

        @Override
        public String toString() {
            // The label reads "InnerInit", and supportFullduplex and noAsr are left out of the
            // text.
            return "InnerInit{" +
                    "currentNetworkType='" + currentNetworkType + '\'' +
                    ", ttsMode='" + ttsMode + '\'' +
                    ", supportOneshot=" + supportOneshot +
                    ", waitDmOperation=" + waitDmOperation +
                    ", invokeDialogEnd=" + invokeDialogEnd +
                    ", isPress=" + isPress +
                    ", isSpeaking=" + isSpeaking +
                    ", isAsrOnly=" + isAsrOnly +
                    ", customSpeakText='" + customSpeakText + '\'' +
                    ", speakList=" + speakList +
                    ", speakIndex=" + speakIndex +
                    ", isSimulateHalfDuplex=" + isSimulateHalfDuplex +
                    ", isVadTimeOut=" + isVadTimeOut +
                    ", isInDialog=" + isInDialog +
                    ", pendingStartDm=" + pendingStartDm +
                    ", dialogEndCustom=" + dialogEndCustom +
                    ", curPermanentSkill='" + curPermanentSkill + '\'' +
                    ", asyncInfo=" + asyncInfo +
                    ", confFullduplexEnable=" + confFullduplexEnable +
                    '}';
        }
    }

    public void notifyVadSignalError(String errReason) {
        Logger.logDebugObjects(tag, "notifyVadSignalError errReason = " + errReason);
        SysTopicUtil.publishSysVadSignalError(busClient, errReason);
    }

    public void handleDialogCtrl(JSONObject inspireTask) {
    }

    // Dispatches the subscribed bus topics
    @Override
    public void logEvent(String event, Object... argObjects) {
        // Unknown events fall through silently. Each case casts argObjects[0], so a call with no
        // arguments or a non-JSONObject argument throws.
        switch (event) {
            case "shutup":
                handleShutup((JSONObject) argObjects[0]);
                break;
            case "dms.task.operation":
                handleTaskOperation((JSONObject) argObjects[0]);
                break;
            case "wkup.operation":
                handleWkupOperation((JSONObject) argObjects[0]);
                break;
        }
    }

    @Override
    public void onDmInput(JSONObject dmInput) {
        // Exceptions from session.handleEvent are caught and printed, so callers such as
        // resetDialogIfNeeded carry on after a failed input.
        try {
            session.handleEvent(dmInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDialogActive() {
        return true;
    }

    public void resetState() {
        // Only the speaking progress is cleared, and the other DmState flags stay untouched.
        state.speakList = null;
        state.speakIndex = 0;
    }

    public void publishLocalTips(String sayContent) {
        byte[] tipsData = TipsManager.loadWav(sayContent);
        // When no wav data is found, only a warning is logged and no ttsId is created, so
        // pendingTask keeps its previous id.
        if (tipsData != null && tipsData.length > 0) {
            String ttsId = dmTask.createTtsId();
            PcmTopicUtil.publishLocalTipsPcm(busClient, tipsData, ttsId);
        } else {
            Logger.logWarnObjects(tag, "no tips, error...");
        }
    }

    @Override
    public void onOutput(JSONObject task) {
        if (task == null) {
            Logger.logFatalObjects(tag, "parseDmTask task is null, return...");
            return;
        }
        Logger.logDebugObjects(tag, "parseDmTask taskObj =", task.toString());
        String ignore = task.optString("ignore");
        boolean bool = task.optBoolean("ignore");
        // Either {"ignore":"true"} or {"ignore":true} stops the dialog, and any other task
        // continues to dmTask.
        if (TextUtils.equals(ignore, "true") || bool) {
            Logger.logFatalObjects(tag, "need to ignore dm task, force to stop dialog");
            // A "close" message flagged remainSpeaking goes to handleInspireTask, and the method
            // returns without notifying dmTask. A JSONException from put skips that call too.
            JSONObject replaceSchedule = ProcessorJsonBuilder.buildTypeMessage("close");
            try {
                replaceSchedule.put("remainSpeaking", true);
                handleDialogCtrl(replaceSchedule);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            return;
        }
        // Only non-null tasks that are not marked to be ignored reach here.
        dmTask.onTaskChanged(task);
    }
}
