/*
 * Drives dialog handling from bus events, keeping the session flags in DmState and per-task data
 * in DmTask. The constructor subscribes to three topics, and logEvent routes them. Task operations
 * go to the inherited taskHandler's oneshot check, wakeup operations go to
 * wakeupHandler.handleOneshot, and a shutup without a ttsId clears the speak list. Each operation
 * handler removes the sticky copy of its topic before acting. Other entry points update single
 * state fields, publish VAD errors, or play local tip audio under a generated ttsId.
 */
package app.dialog.control;

import android.text.TextUtils;

import app.bus2.Logger;
import app.util2.UuidUtil;
import app.costtime.LocalKeysConfig;
import app.dialog2.CostTracker;
import app.dialog2.ProcessorConfig;
import app.dialog2.TipsManager;
import app.avatar.session.DialogHandler;
import app.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.PcmTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DmProcessor extends DialogHandler {

    public String[] subscribeTopics;

    public DmState state;

    public DmTask dmTask;

    public CostTracker config;

    public DialogController2 listener;

    public DmProcessor(BusClient busClient) {
        this.state = new DmState();
        this.config = new CostTracker();
        this.subscribeTopics = new String[]{
                "dms.task.operation",
                "shutup",
                "wkup.operation",
        };
        this.busClient = busClient;
        // init runs before subscribing, so the state is ready when the first event is routed.
        this.state.init();
        this.busClient.subscribe(this.subscribeTopics);
    }

    public class DmTask {

        public JSONObject task;
        public String inputText;
        public String outputText;
        public JSONObject pendingExtras;

        public DmTask() {
            this.pendingExtras = new JSONObject();
        }

        /**
         * Order matters: the task is stored and offered to the oneshot handling, and the session
         * reset runs, before validation. So even a task judged invalid can trigger those effects.
         * pendingExtras is cleared only for valid tasks.
         */
        public boolean parseTask(JSONObject task) {
            Logger.logDebugObjects(tag, "parse dm task");

            this.task = task;
            sessionState.handleOneshotTask(this.task);
            resetDialogIfNeeded();

            boolean valid = isValidTask();
            if (valid) {
                resetPendingTask();
            }
            return valid;
        }

        private void resetDialogIfNeeded() {
            boolean resetDialog = task.optBoolean("resetDialog");
            if (resetDialog) {
                Logger.logDebugObjects(tag, "need resetDialog...");
                session.reset();
            }
        }

        /**
         * The loop only logs every key. An empty task is rejected, and so is a one-key task whose
         * only key is a non-empty recordId. Example: {"recordId":"a1"} gives false, while
         * {"recordId":""} gives true because the value is empty.
         */
        public boolean isValidTask() {
            int lenth = task.length();
            if (Logger.isDebugLoggable()) {
                Logger.logInfoObjects(tag, "dm_task:+++++++++++++++++++++++++++++++++++");
                Iterator<String> keysIt = task.keys();
                while (keysIt.hasNext()) {
                    String key = keysIt.next();
                    Object val = task.opt(key);
                    Logger.logDebugObjects(tag, "dm_task:", key, " = ", val);
                }
                Logger.logInfoObjects(tag, "dm_task:-----------------------------------");
            }

            if (lenth == 0) {
                Logger.logFatalObjects(tag, "task is empty, return...");
                return false;
            }
            if (lenth == 1) {
                if (!TextUtils.isEmpty(task.optString("recordId"))) {//only recordId
                    Logger.logFatalObjects(tag, "only recordId, return...");
                    return false;
                }
            }

            return true;
        }

        /**
         * Prefers dmInput and falls back to nlu.input. The result is null when there is no nlu
         * object, and an empty string when nlu exists without input.
         */
        public String getInputText(JSONObject dmTask) {
            String input = dmTask.optString("dmInput");
            if (TextUtils.isEmpty(input)) {
                JSONObject nlu = dmTask.optJSONObject("nlu");
                if (nlu != null) {
                    input = nlu.optString("input");
                } else {
                    input = null;
                }
            }

            Logger.logDebugObjects(tag, "getInputText =", input);

            return input;
        }

        /**
         * The id is "inner_" plus a UUID and is also stored in pendingExtras under ttsId. The next
         * valid task discards it through resetPendingTask.
         */
        public String generateTtsId() {
            String ttsId = StringUtils.builder("inner_")
                    .append(UuidUtil.generateUuid())
                    .toString();
            try {
                this.pendingExtras.put("ttsId", ttsId);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            return ttsId;
        }

        public void resetPendingTask() {
            Logger.logDebugObjects(tag, "resetPendingTask");
            this.pendingExtras = new JSONObject();
        }

        public void onResult(JSONObject dmOut) {

        }
    }

    public void handleOneshotCtrl(JSONObject data) {
        Logger.logDebugObjects(tag, "handleOneshotCtrl data = ", data.toString());
        String enableStr = data.optString("enableStatus");
        // Oneshot counts as supported only for the exact string "enable"; the raw string is
        // persisted either way.
        this.state.supportOneshot = TextUtils.equals("enable", enableStr);
        LocalKeysConfig.saveOneshot(enableStr);
    }

    public void handleTtsMode(JSONObject data) {
        Logger.logDebugObjects(tag, "handleTtsMode data = ", data.toString());
        this.state.ttsMode = data.optString("mode");
    }

    public void handleInspireTask(JSONObject data) {
        Logger.logDebugObjects(tag, "handleDmsWaitOperation = ", data.toString());
        // A missing enable key reads as false.
        this.state.waitDmOperation = data.optBoolean("enable");
    }

    private void handleTaskOperation(JSONObject data) {
        Logger.logDebugObjects(tag, "taskOperation return = ", data.toString());
        this.busClient.removeSticky("dms.task.operation");
        this.taskHandler.handleTaskOperation(data);
    }

    private void handleShutup(JSONObject data) {
        Logger.logDebugObjects(tag, "shutup = ", data.toString());
        // Speech tied to a ttsId leaves the speak list alone; only a shutup with an empty or
        // missing ttsId resets it.
        if (TextUtils.isEmpty(data.optString("ttsId"))) {
            resetState();
        }
    }

    private void handleWkupOperation(JSONObject data) {
        Logger.logDebugObjects(tag, "wkupOperation return = ", data.toString());
        this.busClient.removeSticky("wkup.operation");
        this.wakeupHandler.handleWakeupOperation(data);
    }

    @Override
    public void logEvent(String topic, Object... args) {
        String type = topic;
        // Topics other than the three subscribed ones are ignored; args[0] must be a JSONObject.
        switch (type) {
            case "dms.task.operation":
                this.handleTaskOperation((JSONObject) args[0]);
                break;
            case "wkup.operation":
                this.handleWkupOperation((JSONObject) args[0]);
                break;
            case "shutup":
                this.handleShutup((JSONObject) args[0]);
                break;
        }
    }

    @Override
    public void onOutput(JSONObject task) {
        Logger.logDebugObjects(tag, "parse dm task");

        if (task == null) {
            Logger.logFatalObjects(tag, "task is null, return...");
            return;
        }

        this.dmTask.onResult(task);
    }

    public void notifyVadSignalError(String vadRet) {
        Logger.logDebugObjects(tag, "notifyVadSignalError errReason = ", vadRet);
        SysTopicUtil.publishSysVadSignalError(this.busClient, vadRet);
    }

    public void playLocalTips(String tts) {
        byte[] localTips = TipsManager.loadWav(tts);
        // Only non-empty audio is published, and the ttsId is generated only in that case.
        if (localTips != null && localTips.length > 0) {
            String ttsId = this.dmTask.generateTtsId();
            PcmTopicUtil.publishLocalTipsPcm(this.busClient, localTips, ttsId);
        } else {
            Logger.logWarnObjects(tag, "no tips...");
        }
    }

    public void resetState() {
        this.state.speakList = null;
        this.state.speakIndex = 0;
    }

    public class DmState {
        public String currentNetworkType = "default";
        public String ttsMode;
        public boolean supportOneshot;
        public boolean waitDmOperation;
        public boolean invokeDialogEnd = true;
        public boolean isPress;
        public boolean isSpeaking;
        public boolean isAsrOnly;
        public String customSpeakText;
        public JSONArray speakList;
        public int speakIndex;
        public boolean isSimulateHalfDuplex;
        public boolean isVadTimeOut;
        public boolean isInDialog;
        public boolean pendingStartDm;

        public JSONObject pendingOneshot;
        public String pendingState;
        public int retryCount;

        public boolean isPartnerMode() {
            return TextUtils.equals(ProcessorConfig.dmRouter, "partner");
        }

        public void init() {
            // The persisted oneshot setting is loaded here; handleOneshotCtrl updates it at
            // runtime.
            this.supportOneshot = LocalKeysConfig.isOneshotEnabled();
            if (ProcessorConfig.enableLocalDds) {
                // With local DDS enabled, the network type starts as "none", so hasNetwork reports
                // false.
                currentNetworkType = "none";
            }
            Logger.logDebugObjects("processor", "InnerInit = ", this.toString());
        }

        /**
         * Empty, "none" and the literal string "null" all count as no network; any other value
         * counts as connected.
         */
        public boolean hasNetwork() {
            return !TextUtils.isEmpty(currentNetworkType)
                    && !TextUtils.equals(currentNetworkType, "none")
                    && !TextUtils.equals(currentNetworkType, "null");
        }

        @Override
        public String toString() {
            return StringUtils.appendToString(StringUtils.appendQuoted(StringUtils.appendQuoted(
                    StringUtils.appendQuoted(StringUtils.builder("{, currentNetworkType='"),
                            this.currentNetworkType, '\'', ", ttsMode='"),
                    this.ttsMode, '\'', ", supportOneshot=")
                    .append(this.supportOneshot)
                    .append(", waitDmOperation=").append(this.waitDmOperation)
                    .append(", invokeDialogEnd=").append(this.invokeDialogEnd)
                    .append(", isPress=").append(this.isPress)
                    .append(", isSpeaking=").append(this.isSpeaking)
                    .append(", isAsrOnly=").append(this.isAsrOnly)
                    .append(", customSpeakText='"),
                    this.customSpeakText, '\'', ", speakList=")
                    .append(this.speakList)
                    .append(", speakIndex=").append(this.speakIndex)
                    .append(", isSimulateHalfDuplex=").append(this.isSimulateHalfDuplex)
                    .append(", isVadTimeOut=").append(this.isVadTimeOut)
                    .append(", isInDialog=").append(this.isInDialog)
                    .append(", pendingStartDm="),
                    this.pendingStartDm, '}');
        }
    }
}
