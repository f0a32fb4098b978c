/*
 * The half-duplex dialog engine, the co-processor's default. It listens, then answers, then
 * listens again: a wakeup or a control starts the dialog, DialogController2 opens the recorder and
 * VAD for one utterance, the DM answers, and the answer is spoken before the next turn. Every
 * result goes through the session (DialogEventHandler and the handlers of app/dialog/handler) as
 * a task event, then through the base task steps, and DirectiveHandler applies it: speech, context
 * texts, widgets, native API calls, commands and tips. Work that must wait for the speech (the
 * next listening turn, a command, the end of the dialog) is parked under the speech's ttsId and
 * run when the player reports the wait state.
 */
package app.dialog.control;

import android.text.TextUtils;

import app.avatar.session.OneshotProcessor;
import app.bus2.BusManager;
import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dialog.delay.DelayListeningManager;
import app.dialog.handler.DialogEventHandler;
import app.dialog2.PendingTasks;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.dialog2.TipsManager;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util2.UuidUtil;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.call.ProcessorCallUtil;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields used here but not declared (session, listener, dmTask, hotwordListener, sessionState,
 * state, dialogState, taskHandler, wakeupHandler, nativeApiHandler, lastDmInfo, stateTimerId,
 * config) are inherited from DmProcessor. The constructor sets the first five.
 */
public class DialogController extends DmProcessor {

    /**
     * Work parked under the ttsId of the speech it waits for.
     */
    public PendingTasks pendingTasks = new PendingTasks();

    /**
     * Each topic listed here has a case in logEvent. A topic added here without a case would reach
     * the default branch and do nothing. The list is subscribed in the constructor and
     * unsubscribed in onStart.
     */
    public String[] subscribedTopics = {
            "local_wakeup.result",
            "dm.output",
            "dm.timeout",
            "local_tts.timeout",
            "local_player.audio.timeout",
            "sys.vad.begin",
            "sys.vad.end",
            "sys.vad.timeout",
            "asr.speech.text",
            "cdm.error",
            "local_player.state",
            "kernel.ready",
            "sys.network.type",
            "sys.tts.mode",
            "oneshot.ctrl",
            "dms.wait.operation",
            "input.text",
            "input.intent",
            "input.dm.data",
            "input.dm.error",
            "input.dm.sync",
            "dialog.ctrl",
            "agent.settings",
            "list.item.select",
            "recommendation.item.select",
            "content.card.button.click",
            "list.page.switch",
            "ui.avatar.click",
            "endskill.ctrl",
    };

    public DialogController(BusClient busClient) {
        super(busClient);
        tag = LogTags.withProcessorTag("dialog");
        // The session is created before DialogController2 because that object receives it and
        // works on the same instance.
        session = new DialogEventHandler(busClient);
        listener = new DialogController2(busClient, session);
        dmTask = new DirectiveHandler();
        hotwordListener = new DelayListeningManager(busClient);
        // Subscription happens after session, listener, dmTask and hotwordListener are set, but
        // before sessionState. handleVadBegin, handleCdmError and onDmEvent also use sessionState.
        busClient.subscribe(subscribedTopics);
        sessionState = new OneshotProcessor(busClient, new OneshotListener(this));
    }

    /**
     * Turns an event into a task through the session and hands it to the task steps.
     */
    public void callDm(String event, JSONObject data) {
        Logger.logDebugObjects(tag, "callDm event =", event, ", data =", data);
        // dialog_state is written into the caller's own object, so the session sees the current
        // state with every event. Null data is passed on unchanged.
        if (data != null) {
            try {
                data.put("dialog_state", dialogState.getState());
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        JSONObject result = session.handleMessage(event, data);
        // A null from the session means the event produced no task, and nothing further runs for
        // it.
        if (result == null) {
            Logger.logFatalObjects(tag, "dm return null, return...");
            return;
        }
        taskHandler.handleTaskOutput(result);
    }

    /**
     * Quickstart oneshot: round 1 ends the dialog that the quickstart opened.
     */
    public static void invokeOneshotQuickStart(DialogController controller, int idx, JSONObject json) {
        Logger.logDebugObjects(controller.tag, "oneshot quickstart round =", idx);
        // Only round 1 acts. Other rounds are only logged, so the dialog stays open.
        if (idx == 1) {
            controller.notifyDialogEnd(json);
        }
    }

    @Override
    public void logEvent(String topic, Object... args) {
        // The base class handles the topic first. The switch then dispatches it. Some topics cast
        // args[0] to JSONObject, so those topics must carry a JSONObject and not a string.
        super.logEvent(topic, args);
        switch (topic) {
            case "local_wakeup.result":
                wakeupHandler.dealWakeupCallback(args[0].toString());
                break;
            case "dm.output":
                handleDmOutput(args[0].toString());
                break;
            case "dm.timeout":
                callDm("event.dm.timeout", new JSONObject());
                break;
            case "local_tts.timeout":
                callDm("event.tts.timeout", new JSONObject());
                break;
            case "local_player.audio.timeout":
                callDm("event.audio.timeout", new JSONObject());
                break;
            case "sys.vad.begin":
                handleVadBegin();
                break;
            case "sys.vad.end":
                handleVadEnd();
                break;
            case "sys.vad.timeout":
                handleVadTimeout();
                break;
            case "asr.speech.text":
                handleAsrSpeechText(args[0].toString());
                break;
            case "cdm.error":
                handleCdmError((JSONObject) args[0]);
                break;
            case "local_player.state":
                handlePlayerState((JSONObject) args[0]);
                break;
            case "kernel.ready":
                listener.onKernelReady();
                break;
            case "sys.network.type":
                // Kept so that handleCdmError can report the network type with a network error.
                state.currentNetworkType = ((JSONObject) args[0]).optString("type");
                break;
            case "sys.tts.mode":
                handleTtsMode((JSONObject) args[0]);
                break;
            case "oneshot.ctrl":
                handleOneshotCtrl((JSONObject) args[0]);
                break;
            case "dms.wait.operation":
                handleInspireTask((JSONObject) args[0]);
                break;
            case "input.text":
                handleInputText((JSONObject) args[0]);
                break;
            case "input.intent":
                // The turn is opened before the request is sent, so speech stops and parked work
                // is cleared before the DM gets {"requestType":"intent","data":...}.
                startInputTurn("api.triggerIntent", (JSONObject) args[0]);
                onDmInput(buildRequest("intent", (JSONObject) args[0]));
                break;
            case "input.dm.data":
                handleInputData((JSONObject) args[0]);
                break;
            case "input.dm.error":
                handleInputError((JSONObject) args[0]);
                break;
            case "input.dm.sync":
                // A sync request skips startInputTurn. It neither opens the dialog nor interrupts
                // speech.
                onDmInput(buildRequest("sync", (JSONObject) args[0]));
                break;
            case "dialog.ctrl":
                handleDialogCtrl((JSONObject) args[0]);
                break;
            case "agent.settings":
                listener.onSettingChanged((JSONObject) args[0]);
                break;
            case "list.item.select":
                // The selected index is wrapped in fixed text and published as text input tagged
                // listItemSelect. The DM then receives the selection as if it had been typed.
                ProcessorTopicUtil.publishInputText(busClient, "\u7b2c"
                        + JsonUtils.parseObject(args[0].toString()).optInt("index") + "\u4e2a", "listItemSelect");
                break;
            case "recommendation.item.select":
                ProcessorTopicUtil.publishInputText(busClient,
                        JsonUtils.parseObject(args[0].toString()).optString("text"), "recommendationItemSelect");
                break;
            case "content.card.button.click":
                ProcessorTopicUtil.publishInputText(busClient,
                        JsonUtils.parseObject(args[0].toString()).optString("text"), "cardButtonClick");
                break;
            case "list.page.switch":
                handleListPageSwitch(args[0].toString());
                break;
            case "ui.avatar.click":
                handleAvatarClick((JSONObject) args[0]);
                break;
            case "endskill.ctrl":
                // Ends the current skill with a fixed reason without ending the dialog here.
                hotwordListener.endSkill("userEndSkillInDialog");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDmInput(JSONObject request) {
        try {
            // Exceptions from the session are printed and swallowed, so one bad request does not
            // break the caller's topic handling.
            session.handleEvent(request);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    public JSONObject buildRequest(String type, JSONObject data) {
        // Example: buildRequest("sync", d) gives {"requestType":"sync","data":d}. Callers that
        // need other keys add them afterwards.
        JSONObject req = new JSONObject();
        JsonUtils.putSafely(req, "requestType", type);
        JsonUtils.putSafely(req, "data", data);
        return req;
    }

    @Override
    public void handleEvent(String newState, JSONObject data) {
        // The state topics go out only when the state changes. The event topic newState is
        // published every time. A repeated "speaking" therefore publishes only its own topic.
        if (!dialogState.isStateOf(newState)) {
            Logger.logInfoObjects(tag, "state update", dialogState.getState(), " ->", newState);
            dialogState.setState(newState);
            // state.isSpeaking mirrors the dialog state so that code reading state sees the change
            // at once.
            state.isSpeaking = dialogState.isSpeaking();
            SysTopicUtil.publishSysDialogState(busClient, newState);
            SysTopicUtil.publishLocalDialogState(busClient, newState, data);
        }
        CommTopicUtil.publishObj(busClient, newState, data);
    }

    /**
     * A wakeup (or a dialog start by control or click) opens the dialog; the session turns it
     * into the greeting and the first listening turn.
     */
    @Override
    public void onDmEvent(String data) {
        Logger.logDebugObjects(tag, "handleWakeupResult, data =", data);
        JSONObject json = JsonUtils.parseObject(data);
        if (json == null) {
            return;
        }
        String type = json.optString("type");
        // An interrupt while silent has no dialog to interrupt and is ignored.
        if (TextUtils.equals(type, "interrupt") && dialogState.isSilence()) {
            return;
        }
        // Command and hotword wakeups keep the parked work. Every other type drops it, so work
        // parked for an old speech never runs in the new dialog.
        if (!TextUtils.equals(type, "command") && !TextUtils.equals(type, "hotword")) {
            pendingTasks.clear();
        }
        stopSpeaking();
        releaseStateTimer();
        nativeApiHandler.clearNativeApiTimers();
        // Only major, partner and avatar-click starts reset the session. Command, hotword and
        // quickstart keep its context.
        if (TextUtils.equals(type, "major") || TextUtils.equals(type, "partner")
                || TextUtils.equals(type, "ui.avatar.click")) {
            session.reset();
        }
        // notifyDialogStart does nothing when a dialog is already open, so a wakeup inside a
        // dialog does not publish a second start.
        notifyDialogStart(EventReasons.NormalReason.reasonJson(reasonOf(type)));
        // Wakeup is switched off for the dialog. notifyDialogEnd switches it back to 1.
        WakeupTopicUtil.publishSetWakeupSwitch(busClient, 0);
        // Only a major wakeup with oneshot support goes to the oneshot processor, and the sender
        // can opt out with unUseOneshot. Every other case becomes an event.wakeup.
        if (state.supportOneshot && TextUtils.equals(type, "major") && !json.optBoolean("unUseOneshot")) {
            sessionState.handleOneshot(json);
        } else {
            callDm("event.wakeup", json);
        }
    }

    private String reasonOf(String type) {
        // Any unlisted type, including interrupt, maps to wakeup.major. Example: "partner" from
        // dialog.ctrl start gives "api.startDialog".
        switch (type) {
            case "command":
                return "wakeup.command";
            case "hotword":
                return "wakeup.hotword";
            case "quickstart":
                return "wakeup.quickstart";
            case "partner":
                return "api.startDialog";
            case "ui.avatar.click":
                return "api.avatarClick";
            default:
                return "wakeup.major";
        }
    }

    public void notifyDialogStart(JSONObject reason) {
        // The guard makes repeated starts harmless. isVadTimeOut is cleared so that a timeout in
        // the last dialog does not carry over.
        if (state.isInDialog) {
            return;
        }
        state.isInDialog = true;
        state.isVadTimeOut = false;
        SysTopicUtil.publishSysDialogStart(busClient, reason);
        hotwordListener.onDialogStart(reason);
    }

    public void notifyDialogEnd(JSONObject reason) {
        Logger.logDebugObjects(tag, "notifyDialogEnd, reason =", reason);
        // A null reason is reported as userInterrupt.
        if (reason == null) {
            reason = JsonUtils.newBuilder().put("reason", "userInterrupt").build();
        }
        // Timers and processing stop before wakeup is switched back on, so no late timer or turn
        // runs after the end.
        nativeApiHandler.clearNativeApiTimers();
        releaseStateTimer();
        listener.stopProcessing(false);
        lastDmInfo.clearLastDmInfo();
        listener.onDialogEnd();
        WakeupTopicUtil.publishSetWakeupSwitch(busClient, 1);
        // The teardown always runs. sys.dialog.end is published only if a dialog was open, so a
        // second end, such as a close while silent, does not publish it twice.
        boolean wasInDialog = state.isInDialog;
        state.isInDialog = false;
        notifyEvent("avatar.silence");
        if (wasInDialog) {
            SysTopicUtil.publishSysDialogEnd(busClient, reason);
        }
        hotwordListener.reset();
    }

    public boolean stopSpeaking() {
        // Returns true only when speech or tips were stopped. Callers use this to decide whether
        // to clear the work parked for that speech.
        if (dialogState.isSpeaking() || dialogState.isTips()) {
            listener.stopSpeaking(null);
            return true;
        }
        return false;
    }

    /**
     * Input that does not come from the microphone opens the dialog if needed and stops what is
     * being said.
     */
    private void startInputTurn(String reason, JSONObject data) {
        // Text, intent and similar inputs open the dialog on their own when it is silent, with the
        // reason and the input's type.
        if (dialogState.isSilence()) {
            notifyDialogStart(EventReasons.NormalReason.reasonJsonFrom(reason, data.optString("type")));
        }
        // Parked work is cleared only when speech was actually cut. Otherwise it could still
        // belong to an unfinished speech.
        if (stopSpeaking()) {
            pendingTasks.clear();
        }
        listener.stopListening();
        nativeApiHandler.clearNativeApiTimers();
        // The oneshot timer is cleared because an explicit input replaces the utterance a oneshot
        // wakeup waits for.
        sessionState.clearOneshotTimer();
        notifyEvent("avatar.understanding");
    }

    public void handleInputText(JSONObject data) {
        Logger.logDebugObjects(tag, "handleInputText, data =", data);
        startInputTurn("api.sendText", data);
        JSONObject req = buildRequest("text", null);
        // The null data is replaced with the text itself. Example: {"text":"hi","type":"t"} gives
        // {"requestType":"text","data":"hi","innerRequestType":"t"}.
        JsonUtils.putSafely(req, "data", data.optString("text"));
        String type = data.optString("type");
        if (!TextUtils.isEmpty(type)) {
            JsonUtils.putSafely(req, "innerRequestType", type);
        }
        onDmInput(req);
    }

    /**
     * A native API answer goes to the DM as a data request, with the skill that asked for it.
     */
    public void handleInputData(JSONObject data) {
        String api = data.optString("nativeApi");
        // An answer to an API nobody is watching is dropped, except in partner mode. There it is
        // passed on without a skillId.
        if (!nativeApiHandler.hasNativeApi(api) && !state.isPartnerMode()) {
            Logger.logFatalObjects(tag, "Not care about this nativeapi result, ignore return data.");
            return;
        }
        if (nativeApiHandler.hasNativeApi(api)) {
            // The skillId recorded when the API was watched is attached, and the watch and its
            // timer are removed so that a second answer is ignored.
            JsonUtils.putSafely(data, "skillId", nativeApiHandler.getSkillIdByApi(api));
            nativeApiHandler.clearNativeApi(api);
            nativeApiHandler.removeNativeApi(api);
        }
        // The sticky copy of the answer is removed so that it is not delivered again later.
        busClient.removeSticky("input.dm.data");
        CostTimeTracker.getInstance().recorder.logNativeApiEnd();
        // While speech plays the avatar stays speaking. Otherwise it shows that the answer is
        // being processed.
        if (!dialogState.isSpeaking()) {
            notifyEvent("avatar.understanding");
        }
        onDmInput(buildRequest("data", data));
    }

    public void handleInputError(JSONObject data) {
        String api = data.optString("nativeApi");
        // Unlike data answers, errors are accepted only for watched APIs, even in partner mode.
        if (!nativeApiHandler.hasNativeApi(api)) {
            Logger.logFatalObjects(tag, "Not care about this nativeapi error, ignore.");
            return;
        }
        JsonUtils.putSafely(data, "skillId", nativeApiHandler.getSkillIdByApi(api));
        nativeApiHandler.clearNativeApi(api);
        nativeApiHandler.removeNativeApi(api);
        JSONObject req = buildRequest("error", null);
        // The whole error message, with its skillId added, goes under "error" and not "data".
        JsonUtils.putSafely(req, "error", data);
        onDmInput(req);
    }

    public void handleDmOutput(String data) {
        // Cancels the DM timeout that handleVadEnd started, because the answer has arrived.
        releaseStateTimer();
        CostTimeTracker.getInstance().recorder.markDialogDmOutput(data);
        JSONObject dataObj = JsonUtils.parseObject(data);
        if (dataObj == null) {
            Logger.logFatalObjects(tag, "handleDmOutput data is null, return...");
            return;
        }
        // "from" marks the task so that doOutputText publishes output text even without a display
        // field.
        JsonUtils.putSafely(dataObj, "from", "dm.output");
        // In partner mode the app gets the raw result and the controller applies none of it.
        if (state.isPartnerMode()) {
            notifyEvent("avatar.silence");
            SysTopicUtil.publishSysDmResult(busClient, data);
            return;
        }
        // When waitDmOperation is set, the app may replace the result. An empty reply keeps the
        // original object.
        if (state.waitDmOperation) {
            String dmResult = ProcessorCallUtil.callGetDmOperation(busClient, dataObj);
            if (!TextUtils.isEmpty(dmResult)) {
                dataObj = JsonUtils.parseObject(dmResult);
            }
        }
        callDm("event.dm", dataObj);
    }

    public void handleAsrSpeechText(String data) {
        JSONObject json = JsonUtils.parseObject(data);
        // Text that does not parse is dropped before it reaches the wakeup handler or the session.
        if (json != null) {
            wakeupHandler.onAsrResult(data);
            callDm("event.asr", json);
        }
    }

    /**
     * Cloud DM errors become the session's auth, usage or network events.
     */
    public void handleCdmError(JSONObject data) {
        releaseStateTimer();
        sessionState.clearOneshotTimer();
        String errId = data.optString("errId");
        // "code 401" and "071319" both become event.auth.invalid, always with errId 071319. Only
        // "code 403" means usage exceeded. Any other id, including an empty one, is treated as a
        // network failure.
        if (TextUtils.equals("code 401", errId) || TextUtils.equals("071319", errId)) {
            callDm("event.auth.invalid", JsonUtils.newBuilder().put("errId", "071319").build());
        } else if (TextUtils.equals("code 403", errId)) {
            callDm("event.exceed.usage", new JSONObject());
        } else {
            callDm("event.network", JsonUtils.newBuilder()
                    .put("mode", state.ttsMode)
                    .put("networktype", state.currentNetworkType)
                    .put("netvalid", "false")
                    .put("errDetail", data.optString("errDetail"))
                    .build());
        }
    }

    public void handleVadBegin() {
        setVadBegin(true);
        // Speech that starts while a oneshot is awaited is reported as a oneshot. The oneshot
        // timer is cleared in both cases.
        if (sessionState.waitingOneshot) {
            SysTopicUtil.publishSysWakeupOneshot(busClient);
        }
        sessionState.clearOneshotTimer();
    }

    /**
     * The utterance is over: the microphone closes and the DM gets TIMEOUT_DM to answer.
     */
    public void handleVadEnd() {
        setVadBegin(false);
        listener.stopListening();
        // An ASR-only turn ends here: no DM answer is expected, so no timeout is set and the flag
        // resets for the next turn.
        if (state.isAsrOnly) {
            listener.stopAsrOnly();
            state.isAsrOnly = false;
            notifyEvent("avatar.silence");
            return;
        }
        notifyEvent("avatar.understanding");
        // The earlier timer is released before the new one is set, so at most one state timer is
        // pending. Its id is kept for releaseStateTimer.
        releaseStateTimer();
        stateTimerId = busClient.setTimer(new DmTimeoutTask(this), ProcessorConfig.timeoutDm);
    }

    /**
     * Nothing was said: the dialog ends.
     */
    public void handleVadTimeout() {
        // A VAD timeout outside a dialog is ignored, so it cannot publish an end for a dialog that
        // is not open.
        if (!state.isInDialog) {
            return;
        }
        listener.stopListening();
        notifyDialogEnd(EventReasons.ErrorReason.normalJson("vadTimeout"));
    }

    /**
     * When the player waits after a speech, the work parked under its ttsId runs: the rest of a
     * speak list, a command, then the end of the dialog or the next listening turn.
     */
    public void handlePlayerState(JSONObject data) {
        // Only the wait state means a speech has finished. Every other player state is ignored.
        if (!TextUtils.equals("wait", data.optString("state"))) {
            return;
        }
        String ttsId = data.optString("ttsId");
        // Example: with a list of 3 and speakIndex 0, the first wait plays item 1 and the second
        // plays item 2. The third wait finds no item left and falls through. Each item reuses the
        // same ttsId, so the parked work stays under it until the list is done.
        if (state.speakList != null && state.speakList.length() > state.speakIndex + 1) {
            state.speakIndex++;
            JSONObject speak = state.speakList.optJSONObject(state.speakIndex);
            // A list entry that is not an object falls through to the parked work as if the list
            // had ended.
            if (speak != null) {
                if (TextUtils.equals("audio", speak.optString("type"))) {
                    listener.playAudio(speak.optString("audioUrl"), ttsId);
                } else {
                    listener.startSpeaking(speak.optString("text"), speak.optString("ssml"),
                            speak.optString("speakUrl"), ttsId, null);
                }
                return;
            }
        }
        // A wait for a speech with nothing parked, such as a plain tip, needs no follow-up.
        JSONObject pending = pendingTasks.get(ttsId);
        if (pending == null) {
            return;
        }
        // The entry is removed before it runs, so a repeated wait for the same ttsId does nothing.
        pendingTasks.pendingTasks.remove(ttsId);
        listener.onTtsEnd();
        JSONObject command = pending.optJSONObject("command");
        // The parked command runs before the dialog ends or listening resumes.
        if (command != null) {
            publishCommand(command);
        }
        if (pending.optBoolean("endSkillDm")) {
            hotwordListener.endSkill((String) null);
        }
        // Ending the dialog takes precedence over listen. If neither applies and the dialog still
        // shows speech or tips, the avatar moves to understanding.
        if (pending.optBoolean("shouldEndSession")) {
            notifyDialogEnd(pending.optJSONObject("endSessionReason"));
        } else if (TextUtils.equals("on", pending.optString("listen"))) {
            startListeningTurn();
        } else if (dialogState.isSpeaking() || dialogState.isTips()) {
            notifyEvent("avatar.understanding");
        }
    }

    /**
     * One utterance: VAD, the DM recorder and a speech request.
     */
    public void startListeningTurn() {
        notifyEvent("avatar.listening");
        listener.startListening(new JSONObject());
    }

    public void handleDialogCtrl(JSONObject data) {
        String type = data.optString("type");
        Logger.logDebugObjects(tag, "handleDialogCtrl, data =", data);
        // start becomes a partner greeting, which onDmEvent maps to api.startDialog and a session
        // reset.
        if (TextUtils.equals("start", type)) {
            onDmEvent(ProcessorJsonBuilder.buildGreetingWithCustom("partner", data.optString("speakText"), data));
        } else if (TextUtils.equals("close", type)) {
            // A close always drops parked work. remainSpeaking only lets the current speech play
            // on.
            pendingTasks.clear();
            if (!data.optBoolean("remainSpeaking")) {
                stopSpeaking();
            }
            String speakText = data.optString("speakText");
            // Without closing words the dialog ends at once. With them, the end is parked under a
            // new ttsId and runs when handlePlayerState sees that speech reach wait.
            if (TextUtils.isEmpty(speakText)) {
                notifyDialogEnd(JsonUtils.newBuilder().put("reason", "interrupt").put("custom", data).build());
            } else {
                listener.stopListening();
                notifyEvent("avatar.speaking");
                String ttsId = UuidUtil.generateUuid();
                pendingTasks.put(ttsId, JsonUtils.newBuilder().put("shouldEndSession", true)
                        .put("endSessionReason", JsonUtils.newBuilder().put("reason", "interrupt").put("custom", data).build())
                        .build());
                listener.startSpeaking(speakText, null, null, ttsId, null);
            }
        } else if (TextUtils.equals("break", type)) {
            // break stops speech and parked work but keeps the dialog open, and it does nothing
            // when silent.
            if (!dialogState.isSilence()) {
                pendingTasks.clear();
                stopSpeaking();
            }
        } else if (TextUtils.equals("freeze", type)) {
            listener.freezeDialog();
            notifyEvent("avatar.silence");
        } else if (TextUtils.equals("resume", type)) {
            listener.resumeDialog();
            notifyEvent("avatar.listening");
        }
    }

    public void handleAvatarClick(JSONObject data) {
        // The click is published first. A click while silent starts a dialog with the greeting,
        // and any other click closes the open dialog.
        String action = data.optString("action", "tap");
        ProcessorTopicUtil.publishAvatarClick(busClient, action, data.optString("greeting"));
        if (dialogState.isSilence()) {
            onDmEvent(ProcessorJsonBuilder.buildGreeting("ui.avatar.click", data.optString("greeting")));
        } else {
            handleDialogCtrl(ProcessorJsonBuilder.buildTypeMessage("close"));
        }
    }

    public void handleListPageSwitch(String data) {
        JSONObject json = JsonUtils.parseObject(data);
        // Both texts come from the last doOutputText: inputText holds the task and outputText
        // holds the skillId. Until a result has set them, a page switch is ignored.
        if (json == null || TextUtils.isEmpty(dmTask.inputText) || TextUtils.isEmpty(dmTask.outputText)) {
            return;
        }
        ProcessorTopicUtil.publishInputDmSync(busClient, ProcessorJsonBuilder.buildPageSelect(dmTask.inputText,
                dmTask.outputText, json.optInt("pageNumber") + ""));
    }

    private void publishCommand(JSONObject command) {
        String api = command.optString("api");
        JSONObject param = command.optJSONObject("param");
        // A command without a param object is published with "{}".
        CommTopicUtil.publishObj(busClient, api, param != null ? param.toString() : "{}");
        Logger.logDebugObjects(tag, "COMMAND -> api =", api, ", param =", param);
    }

    /**
     * Teardown: the topics are unsubscribed and the session and recorder are released.
     */
    @Override
    public void onStart() {
        // Both lists are unsubscribed: this class's own topics and the base class's
        // subscribeTopics.
        busClient.unsubscribe(subscribedTopics);
        busClient.unsubscribe(subscribeTopics);
        pendingTasks.clear();
        session.onStop();
        listener.release();
    }

    /**
     * Applies one task of the session. The speech goes first because it decides whether the rest
     * waits for it.
     */
    public class DirectiveHandler extends DmTask {
        /**
         * Reset for each result and set by doTts when speech, audio or tips start. The later steps
         * use it to park their work instead of running it.
         */
        public boolean speaking;

        @Override
        public void onResult(JSONObject result) {
            // A result that does not parse is dropped. One that lastDmInfo merges into the
            // previous result is not applied again.
            if (!parseTask(result)) {
                return;
            }
            if (lastDmInfo.mergeDmInfo(task)) {
                return;
            }
            speaking = false;
            doSpeech();
            doTts();
            doOutputText();
            doWidget();
            doCustom();
            doInspire();
            doNativeApi();
            doCommand();
            doError();
            doVadSignalError();
            doSpeakList();
            doEnd();
            // The collected follow-up is parked under the ttsId in pendingExtras.
            // handlePlayerState looks it up when that speech reaches wait.
            if (speaking) {
                pendingTasks.put(pendingExtras.optString("ttsId"), pendingExtras);
            }
            // The refText request runs last, after the follow-up is parked, so the new text turn
            // starts once this task is fully applied.
            doRefText();
        }

        private void doSpeech() {
            String speech = task.optString("speech");
            if (!TextUtils.isEmpty(speech)) {
                ProcessorTopicUtil.publishContextInputText(busClient, speech);
            }
        }

        private void doTts() {
            // With TTS off or in an ASR-only turn, the speech is dropped, but tips can still play.
            if (ProcessorConfig.noTts || state.isAsrOnly) {
                task.remove("nlg");
                task.remove("audioUrl");
            }
            String nlg = task.optString("nlg");
            String audioUrl = task.optString("audioUrl");
            String tips = task.optString("tips");
            // The tip's audio is loaded only to check that it exists and is not empty.
            // playLocalTips receives the tip's name.
            byte[] tipsData = TextUtils.isEmpty(tips) || ProcessorConfig.getInstance().isCloseTips()
                    ? null : TipsManager.loadWav(tips);
            // The order of precedence is nlg, then audioUrl, then tips. Tips do not call
            // stopSpeaking and use their own avatar state.
            if (!TextUtils.isEmpty(nlg)) {
                stopSpeaking();
                notifyEvent("avatar.speaking");
                speaking = true;
                listener.startSpeaking(nlg, task.optString("ssml"), task.optString("speakUrl"),
                        generateTtsId(), task.optJSONObject("cdmTtsStreamDataParams"));
            } else if (!TextUtils.isEmpty(audioUrl)) {
                stopSpeaking();
                notifyEvent("avatar.speaking");
                speaking = true;
                listener.playAudio(audioUrl, generateTtsId());
            } else if (tipsData != null && tipsData.length > 0) {
                notifyEvent("avatar.tips");
                speaking = true;
                playLocalTips(tips);
            }
        }

        private void doOutputText() {
            String display = task.optString("display");
            // Output text is published when the task has a display text or came from dm.output.
            // Other tasks without display are skipped.
            if (TextUtils.isEmpty(display) && !TextUtils.equals("dm.output", task.optString("from"))) {
                return;
            }
            inputText = task.optString("task");
            outputText = task.optString("skillId");
            ProcessorTopicUtil.publishContextOutputText(busClient, ProcessorJsonBuilder.buildIntentMessage(
                    display, outputText, task.optString("skillName"), inputText,
                    task.optString("intentName"), getInputText(task),
                    task.optJSONArray("speakList") != null ? "speakList" : null));
        }

        private void doWidget() {
            JSONObject widget = task.optJSONObject("widget");
            if (widget == null) {
                return;
            }
            WidgetTypeMapper mapper = new WidgetTypeMapper(this);
            String context = mapper.toWidgetContext(widget.optString("type"));
            // The widget context is looked up by type first and falls back to duiWidget. A widget
            // that matches neither is not published.
            if (TextUtils.isEmpty(context)) {
                context = mapper.toWidgetContext(widget.optString("duiWidget"));
            }
            if (!TextUtils.isEmpty(context)) {
                CommTopicUtil.publishObj(busClient, context, widget.toString());
            }
        }

        private void doCustom() {
            JSONObject custom = task.optJSONObject("custom");
            if (custom != null) {
                CommTopicUtil.publishObj(busClient, "context.dm.custom", custom.toString());
            }
        }

        private void doInspire() {
            JSONArray inspire = task.optJSONArray("inspire");
            if (inspire != null) {
                CommTopicUtil.publishObj(busClient, "sys.dm.inspire", inspire.toString());
            }
        }

        /**
         * The API topic is published for the app, which answers on input.dm.data or
         * input.dm.error; with nobody subscribed the DM gets error 071311 at once.
         */
        private void doNativeApi() {
            JSONObject nativeApi = task.optJSONObject("nativeapi");
            if (nativeApi == null) {
                return;
            }
            String api = nativeApi.optString("api");
            JSONObject param = nativeApi.optJSONObject("param");
            CostTimeTracker.getInstance().recorder.markNativeApiStart();
            // Earlier API timers are cleared, so only this call is watched.
            nativeApiHandler.clearNativeApiTimers();
            CommTopicUtil.publishObj(busClient, api, param != null ? param.toString() : "{}");
            // While speech plays the avatar stays speaking during the API call.
            if (!speaking) {
                notifyEvent("avatar.understanding");
            }
            // With no subscriber nothing could answer, so the DM gets error 071311 at once.
            // Otherwise the API is watched with the task's skillId, which handleInputData and
            // handleInputError attach to the answer.
            if (!BusManager.getInstance().hasSubscribers(api)) {
                Logger.logFatalObjects(tag, api, " has not subscribers");
                JSONObject req = buildRequest("error", null);
                JsonUtils.putSafely(req, "error", JsonUtils.newBuilder()
                        .put("errId", "071311").put("errMsg", "nativeapi no subscribers").build());
                onDmInput(req);
            } else {
                nativeApiHandler.watchNativeApiResult(api, JsonUtils.newBuilder()
                        .put("skillId", task.optString("skillId")).build());
            }
        }

        /**
         * A command that comes with speech runs after it unless runSequence is commandFirst.
         */
        private void doCommand() {
            JSONObject command = task.optJSONObject("command");
            if (command == null) {
                return;
            }
            // Example: a command with speech and no runSequence is parked and runs when the speech
            // ends. With runSequence commandFirst it is published now, before the speech finishes.
            if (speaking && !TextUtils.equals("commandFirst", task.optString("runSequence"))) {
                JsonUtils.putSafely(pendingExtras, "command", command);
            } else {
                publishCommand(command);
            }
        }

        private void doError() {
            JSONObject error = task.optJSONObject("error");
            // Only an error object with a non-empty errId is reported. It is published together
            // with the current feed config.
            if (error != null && !TextUtils.isEmpty(error.optString("errId"))) {
                SysTopicUtil.publishSysDialogError(busClient, error, config.getFeedJson());
            }
        }

        private void doVadSignalError() {
            if (task.optBoolean("vadSignalError")) {
                notifyVadSignalError("SPEECH_TRUNCATED");
            }
        }

        private void doSpeakList() {
            JSONArray list = task.optJSONArray("speakList");
            // An empty list is ignored and leaves the previous speakList in place. A new list
            // restarts at index 0 for handlePlayerState.
            if (list != null && list.length() > 0) {
                state.speakList = list;
                state.speakIndex = 0;
            }
        }

        /**
         * Ends the dialog or opens the next turn, at once or after the speech.
         */
        private void doEnd() {
            boolean shouldEndSession = task.optBoolean("shouldEndSession");
            String listen = task.optString("listen");
            // endSkillDm is always recorded in pendingExtras, but it is read from there only when
            // the task is parked. Without speech it is applied directly below.
            if (task.optBoolean("endSkillDm")) {
                JsonUtils.putSafely(pendingExtras, "endSkillDm", true);
            }
            // With speech, the end and listen decisions are parked and handlePlayerState applies
            // them when the speech ends.
            if (speaking) {
                JsonUtils.putSafely(pendingExtras, "shouldEndSession", shouldEndSession);
                JsonUtils.putSafely(pendingExtras, "endSessionReason", task.optJSONObject("endSessionReason"));
                JsonUtils.putSafely(pendingExtras, "listen", listen);
                return;
            }
            if (task.optBoolean("endSkillDm")) {
                hotwordListener.endSkill((String) null);
            }
            // Ending the dialog takes precedence over listen. With neither set, the dialog stays
            // open without listening.
            if (shouldEndSession) {
                notifyDialogEnd(task.optJSONObject("endSessionReason"));
            } else if (TextUtils.equals("on", listen)) {
                startListeningTurn();
            }
        }

        private void doRefText() {
            String refText = task.optString("refText");
            // A non-empty refText is sent back to the DM as a new text request, like
            // handleInputText but without startInputTurn.
            if (!TextUtils.isEmpty(refText)) {
                JSONObject req = buildRequest("text", null);
                JsonUtils.putSafely(req, "data", refText);
                onDmInput(req);
            }
        }
    }
}
