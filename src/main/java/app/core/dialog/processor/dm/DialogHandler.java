/*
 * Routes the bus topics subscribed in the constructor through onMessage to handlers that start,
 * steer and end a spoken dialog. Wakeups and dialog controls enter through onDmEvent and
 * handleShutup, user inputs become requests built by buildRequest and sent with sendRequest, and
 * cloud or realtime results become task events through sendTaskEvent. OutputResultHandler applies
 * each task: its do* steps speak, publish context, run commands and native APIs, and either act at
 * once or park follow-up work in a pending task keyed by ttsId. When the player reports the wait
 * state, handlePlayerState plays the next speakList item or runs that parked work, including
 * ending the session. Shared state lives in session, state, dialogState, pendingTasks and
 * speechBuffer, and every state change goes through handleEvent.
 */
package app.core.dialog.processor.dm;

import android.text.TextUtils;

import app.bus2.BusManager;
import app.bus2.Logger;
import app.dialog2.PendingTasks;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.dialog2.TipsManager;
import app.avatar.session.OneshotProcessor;
import app.dialog.control.EventReasons;
import app.dialog.delay.DelayListeningManager;
import app.dialog.dm.DmTaskHandler;
import app.dialog.dm.DmTimeoutTask;
import app.dialog.dm.EventCallback;
import app.dialog.dm.SwitchRecordingTask;
import app.dialog.dm.VoiceController;
import app.dialog.dm.WidgetContextMapper;
import app.dialog.event.DmSessionController;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysStore;
import app.dm.local.DdsEventDispatcher;
import app.util2.TextUtil;
import app.util2.UuidUtil;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.call.ProcessorCallUtil;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理对话主逻辑：唤醒、对话控制、文本请求、语音请求、语义请求、挂件交互
 */
public class DialogHandler extends DmTaskHandler {

    /**
     * 待处理的TTS任务
     * <Tts Id, 待处理的任务对象>
     */
    public PendingTasks pendingTasks = new PendingTasks();

    /**
     * mock input text 操作缓存
     */
    public SpeechBuffer speechBuffer = new SpeechBuffer();
    /**
     * Skill id of the last task seen by doNativeApi; when a task brings a different non-empty id,
     * native API timers are cleared. It is reset to empty on dialog start and end, so the first
     * skill of a new dialog always counts as a change and clears timers.
     */
    public String preTaskSkillId = "";
    /**
     * Subscribed in the constructor and unsubscribed in release, so both use this one array. Every
     * entry has a case in onMessage; a topic added here without a case there falls to the default
     * branch and is ignored.
     */
    public String[] dialogTopics = {
            "dm.rt.output",
            "local_wakeup.result",
            "dm.output",
            "dm.timeout",
            "local_tts.timeout",
            "local_player.audio.timeout",
            "sys.vad.begin",
            "sys.vad.end",
            "sys.vad.timeout",
            "sys.asr.begin",
            "sys.asr.end",
            "local_recorder.volume",
            "asr.speech.text",
            "asr.speech.result",
            "nlu.output",
            "cdm.error",
            "local_player.state",
            "local_player.qsg_stop",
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
            "list.item.select",
            "recommendation.item.select",
            "content.card.button.click",
            "list.page.switch",
            "ui.avatar.click",
            "asr.speech.sentence",
            "update.dispatch.event",
            "endskill.ctrl",
            "update.dms.policy",
    };

    /**
     * The collaborators are created before subscribe is called, and sessionState is created after
     * it. eventListener is a field initializer, so Java has already set it before this body runs,
     * which is why it is non-null when handed to OneshotProcessor.
     */
    public DialogHandler(final BusClient busClient) {
        super(busClient);
        tag = LogTags.withProcessorTag("qsg");
        session = new DmSessionController(busClient);
        dmListener = new VoiceController(busClient, session);
        dmTask = new OutputResultHandler();
        hotwordListener = new DelayListeningManager(busClient);
        busClient.subscribe(dialogTopics);
        sessionState = new OneshotProcessor(busClient, eventListener);
    }

    /**
     * Callback given to OneshotProcessor in the constructor; it is built around this handler so
     * oneshot events can call back into it.
     */
    public OneshotProcessor.OneshotCallback eventListener = new EventCallback(this);

    /**
     * 处理ASR sentence
     *
     * @param data
     */
    private void handleAsrSentence(final String data) {
        Logger.logDebugObjects(tag, "handleAsrSpeechSentence ASRONLY =", ProcessorConfig.asrRouterPartner,
                ", mInit.isAsrOnly =", state.isAsrOnly);
        // wakeupHandler always sees the sentence. In ASR-only operation, whether from partner
        // routing or state.isAsrOnly, the sentence also flushes whatever speechBuffer has gathered
        // as a final context input and empties the buffer.
        wakeupHandler.onAsrResult(data);
        if (ProcessorConfig.asrRouterPartner || state.isAsrOnly) {
            speechBuffer.discardSpeech(null);
        }
    }

    /**
     * 标记主动结束skill
     */
    private void handleEndSkill() {
        Logger.logDebugObjects(tag, "handleEndSkillInDialog mState =", dialogState.getState(),
                ", mSessionId =", session.sessionId);
        // An empty sessionId means no dialog is running, so there is no skill to end and nothing
        // is sent.
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logInfoObjects(tag, "handleEndSkillInDialog but not in dialog, return..");
            return;
        }

        // Speech is stopped, native API timers cleared and the session reset before the
        // resetDialog speech request. This keeps any stale TTS or API timer out of the new turn.
        // resetPendingTask comes last and sends its TTS off sync only if the session still has an
        // id after the reset.
        if (dialogState.isSpeaking()) {
            this.stopSpeaking("break speaking, endSkillInDialog",true);
        }
        nativeApiHandler.clearNativeApiTimers();
        session.reset();
        onDmInput(JsonUtils.newBuilder()
                .put("requestType", "speech")
                .put("resetDialog", true)
                .build());
        hotwordListener.endSkill("userEndSkillInDialog");
        notifyEvent("avatar.listening");
        resetPendingTask();
    }

    /**
     * ASR 前播放提示音
     */
    private void playTipsBeforeAsr() {
        // Only the asrBeforeTips config flag gates the notice tip; dialog state is not consulted.
        if (ProcessorConfig.asrBeforeTips) {
            Logger.logDebugObjects(tag, "play tips before asr");
            publishLocalTips("notice");
        }
    }

    private void handleUserEndSkill(final JSONObject body) {
        // With no session the dispatch event is dropped. syncTtsToCloudByState and
        // resetPendingTask also send their TTS sync bodies through this method, so the same guard
        // applies to them.
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logFatalObjects(tag, "sessionId is nil, drop handleUserEndSkill...");
            return;
        }
        try {
            final String requestId = body.optString("requestId");
            // The body is wrapped as {"async":{"dispatchEvent":body}} inside a sync request, and
            // the body's requestId is copied to the top level of the request. A JSONException
            // while building it is only printed, and nothing is sent.
            final JSONObject dispatchEvent = JsonUtils.newBuilder()
                    .put("dispatchEvent", body)
                    .build();
            final JSONObject json = JsonUtils.newBuilder().put("async", dispatchEvent).build();
            final JSONObject req = buildRequest("sync", null, json);
            req.put("requestId", requestId);
            Logger.logDebugObjects(tag, "handleUserEndSkill =", json.toString());
            onDmInput(req);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * DMS策略变化后处理
     *
     * @param data
     */
    private void handleUpdateDmsPolicy(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleUpdateDmsPolicy data =", data);
        // 在对话中且支持全双工时，重置会话并重新发起语音请求
        if (!TextUtils.isEmpty(session.sessionId) && state.supportFullduplex) {
            session.reset();
            onDmInput(JsonUtils.newBuilder()
                    .put("requestType", "speech")
                    .put("resetDialog", true)
                    .build());
            return;
        }
        Logger.logInfoObjects(tag, "handleUpdateDmsPolicy but not in dialog, return..");
    }

    /**
     * 处理应用返回的 nativeApi 结果
     *
     * @param data nativeApi 结果
     */
    public void handleInputData(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleInputData data =", data.toString());
        try {
            // Simulated half duplex, which doNativeApi turned on when the call started, is
            // switched off before the result goes to the DM.
            onVadChanged(false);
            final String api = data.optString("nativeApi");
            // There are three cases. A tracked API gets its skillId attached and is forgotten by
            // nativeApiHandler. An untracked API in partner mode is still forwarded. An untracked
            // API outside partner mode is dropped, and the state returns to listening.
            if (!nativeApiHandler.hasNativeApi(api) && !state.isPartnerMode()) {
                Logger.logFatalObjects(tag, "Not care about this nativeapi result, ignore return data.");
                notifyEvent("avatar.listening");
                return;
            } else if (!nativeApiHandler.hasNativeApi(api) && state.isPartnerMode()) {
                Logger.logFatalObjects(tag, "Just send nativeapi to bridge, partner takes over DM.");
            } else {
                data.put("skillId", nativeApiHandler.getSkillIdByApi(api));
                nativeApiHandler.clearNativeApi(api);
                nativeApiHandler.removeNativeApi(api);
            }
            // The sticky copy of input.dm.data is removed so this already consumed result is not
            // delivered again.
            busClient.removeSticky("input.dm.data");
            // A missing duiWidget is only logged; the result is still sent.
            if (data.optJSONObject("duiWidget") == null) {
                Logger.logFatalObjects(tag, "Lost duiWidget in nativeapi result");
            }
            CostTimeTracker.getInstance().recorder.logNativeApiEnd();
            Logger.logInfoObjects(tag, "NATIVEAPI.END api =", api, ", data =", data.toString());
            // The state goes to listening only if TTS is not playing, so a result that arrives
            // mid-speech leaves the speaking state alone.
            if (!dialogState.isSpeaking()) {
                notifyEvent("avatar.listening");
            }
            dialogHelper.setFeedStartTime();
            dialogHelper.setDmStartTime();
            // Sent as a "data" request whose data is the whole result object, including the
            // skillId added above for tracked APIs.
            onDmInput(buildRequest("data", null, data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleInputDmSync(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleInputDmSync data =", data.toString());
        try {
            // Input and output helpers are reset and the payload is forwarded unchanged as a sync
            // request. handleListPageSwitch reaches this method by publishing input.dm.sync.
            dialogHelper.setFeedStartTime();
            dialogHelper.setDmStartTime();
            onDmInput(buildRequest("sync", null, data));
        } catch (final Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * 处理播放器停止事件
     */
    public void handlePlayerQsgStop() {
        // Only logs; stopping the player has no effect on dialog state here.
        Logger.logDebugObjects(tag, "handlePlayerQsgStop");
    }


    /**
     * 语义交互 当AI处于说话状态或者处于其它交互状态时，收到该事件，需要打断先前交互，并发起语义交互。
     * 语义交互 当AI没有处于交互状态时，收到该事件，需要发起语义交互。
     *
     * @param data 表示语意交互的参数
     */
    public void handleInputIntent(final JSONObject data) {
        // A null payload is ignored without logging.
        if (data == null) {
            return;
        }
        Logger.logErrorObjects(tag, "handleInputIntent, data =", data.toString());
        try {
            // From silence a dialog is started first, with the intent data attached to the shutup
            // reason, so the intent request below runs inside a session.
            if (dialogState.isSilence()) {
                final JSONObject reason = EventReasons.NormalReason.reasonJson("api.triggerIntent");
                reason.put("data", data);
                this.handleShutup(reason);
            }
            // Any TTS is cut and pending tasks are dropped. The state returns to listening only
            // when something was actually playing, because stopSpeaking returns false otherwise.
            if (stopSpeaking("input.intent, break tts",true)) {
                notifyEvent("avatar.listening");
            }
            dialogHelper.setFeedStartTime();
            dialogHelper.setDmStartTime();
            onDmInput(buildRequest("intent", null, data));
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * 处理播放器状态
     */
    public void handlePlayerState(final JSONObject dataObj) {
        Logger.logDebugObjects(tag, "handlePlayerState data =", dataObj.toString());
        try {
            final String playerState = dataObj.optString("state");
            // Only the wait state is acted on; every other player state is logged and ignored.
            if (TextUtils.equals("wait", playerState)) {
                final String currentDmTtsId = dmTask.pendingTask.optString("ttsId");
                final String playTtsId = dataObj.optString("ttsId");
                // Decides whether the finished ttsId is the current one. If the player sent
                // curTtsId, the two player ids are compared. Otherwise the id is compared with the
                // DM pending task's ttsId if that is set. If neither is available, it is assumed
                // current. For example, with no curTtsId and an empty pending ttsId, any finished
                // ttsId counts as current.
                boolean endTtsIsCurTts = false;
                final String playCurTtsId = dataObj.optString("curTtsId");
                if (dataObj.has("curTtsId")) {
                    endTtsIsCurTts = (playCurTtsId.equals(playTtsId));
                } else if (!TextUtils.isEmpty(currentDmTtsId)) {
                    endTtsIsCurTts = (currentDmTtsId.equals(playTtsId));
                } else {
                    endTtsIsCurTts = true;
                }
                Logger.logDebugObjects(tag, "PlayerState wait ttsId = ", playTtsId,
                        ",currentDm ttsId = " + currentDmTtsId,
                        ",playCurTtsId = " + playCurTtsId + ", endTtsIsCurTts = " + endTtsIsCurTts);
                // Steps through speakList one item per wait event. For a list of 3 with speakIndex
                // 0, the first wait moves to index 1 and the second to index 2. On the third wait,
                // 3 > 3 is false, so control falls through to the pending task handling. Items are
                // replayed under the same playTtsId, so later waits still match that pending task.
                if (state.speakList != null && ((state.speakList.length() > (state.speakIndex + 1))) && endTtsIsCurTts) {
                    state.speakIndex = state.speakIndex + 1;
                    JSONObject speak = state.speakList.getJSONObject(state.speakIndex);
                    if (speak != null) {
                        String type = speak.optString("type");
                        String text = speak.optString("text");
                        String displayText;
                        // Audio items get no display text, so they are played from audioUrl
                        // instead of being spoken, even if they carry text.
                        if (TextUtils.equals("audio", type)) {
                            displayText = null;
                        } else {
                            displayText = text;
                        }
                        final String speakUrl = speak.optString("speakUrl");
                        final String audioUrl = speak.optString("audioUrl");
                        final String ssml = speak.optString("ssml");
                        // Every item with text publishes a context output built from the current
                        // DM task. This happens even for audio items, whose text is not spoken.
                        if (!TextUtils.isEmpty(text)) {
                            final JSONObject taskObj = dmTask.taskObj;
                            if (taskObj != null) {
                                final String inputText = dmTask.getInputText(taskObj);
                                final String outputTextStr = ProcessorJsonBuilder.buildIntentMessage(text, dmTask.ttsText
                                        , taskObj.optString("skillName"), taskObj.optString("task")
                                        , taskObj.optString("intentName"), inputText, "speakList");
                                ProcessorTopicUtil.publishContextOutputText(busClient, outputTextStr);
                            }
                        }
                        if (!TextUtils.isEmpty(displayText)) {
                            dmListener.startSpeaking(displayText, ssml, speakUrl, playTtsId, null);
                        } else if (!TextUtils.isEmpty(audioUrl)) {
                            dmListener.playAudio(audioUrl, playTtsId);
                        }
                    }
                    // Returning here keeps the parked commands and end-of-session work waiting
                    // until the last speakList item has finished.
                    return;
                } else if (pendingTasks.isStopTtsByEndSkill()) { // endSkill 打断tts
                    Logger.logDebugObjects(tag, "isStopTtsByEndSkill...");
                    ProcessorTopicUtil.publishStopTtsByEndSkill(busClient);
                    pendingTasks.setStopTtsByEndSkill(false);
                }
                // Pending tasks are stored by ttsId in checkAddPendingTask, or by the close branch
                // of handleDialogCtrl. A wait for an unknown ttsId does nothing more.
                final JSONObject pendingObj = pendingTasks.get(playTtsId);
                if (pendingObj == null) {
                    Logger.logFatalObjects(tag, "pendingTask is null, return...");
                    return;
                }

                // 触发command命令
                final JSONObject command = pendingObj.optJSONObject("command");
                // A command deferred by doCommand runs only now, after its speech has finished. It
                // is removed so a repeated wait event cannot publish it twice. A missing param is
                // sent as an empty object.
                if (command != null) {
                    final String api = command.optString("api");
                    final JSONObject param = command.optJSONObject("param");
                    CommTopicUtil.publishObj(busClient, api, param != null ? param : new JSONObject());
                    Logger.logFatalObjects(tag, "COMMAND -> api =", api, ", command =", param != null ? param.toString() : "{}");
                    pendingObj.remove("command");
                }

                // 触发customNativeCommandResult
                final JSONObject result = pendingObj.optJSONObject("customNativeCommandResult");
                // Published on every wait for this ttsId, because, unlike the command, it is not
                // removed from the pending task.
                if (result != null) {
                    Logger.logDebugObjects(tag, "customNativeCommandResult = ", result);
                    CommTopicUtil.publishObj(busClient, "sys.nativeCommand.result", result);
                }

                // endSkillDm deferred by doEndSkillDm ends the delay-listening skill once speech
                // is done.
                if (pendingObj.optBoolean("endSkillDm")) {
                    hotwordListener.endSkill((String) null);
                }

                Logger.logDebugObjects(tag, "pendingObj =", pendingObj.toString());
                // Follow-up work runs only when speech or tips are still the current state.
                // SwitchRecordingTask is scheduled 200 ms later on the bus timer in either
                // sub-case.
                if (dialogState.isSpeaking() || dialogState.isTips()) {
                    busClient.setTimer(new SwitchRecordingTask(this), 200);
                    // shouldEndSession comes from doShouldEndSession or from the close branch of
                    // handleDialogCtrl. The dialog ends with the stored reason, or with an empty
                    // reason if none was stored. Custom data from the close request is added to
                    // that reason.
                    if (pendingObj.optBoolean("shouldEndSession")) {
                        Logger.logDebugObjects(tag, "dialog end when local_player.state wait");
                        // 结束对话
                        JSONObject endSessionReason = pendingObj.optJSONObject("endSessionReason");
                        if (endSessionReason == null) {
                            endSessionReason = new JSONObject();
                        }
                        endSessionReason.put("custom", state.dialogEndCustom);
                        this.notifyDialogEnd(endSessionReason);
                        releaseStateTimer();
                        pendingTasks.clear();
                        dmListener.stopSpeaking((String) null);
                        // The end-of-session fields are cleared on the pending object, so a second
                        // wait event for the same id does not end the dialog again.
                        pendingObj.put("shouldEndSession", false);
                        pendingObj.remove("endSessionReason");
                    } else {
                        notifyEvent("avatar.listening"); // 设置状态为聆听中
                    }
                } else {
                    Logger.logFatalObjects(tag, "not speaking, ignore");
                }
            }
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * VAD 超时，以空文本发起文本请求
     */
    public void handleVadTimeOut() {
        Logger.logInfoObjects(tag, "handleVadTimeOut...");
        // A VAD timeout outside a dialog is ignored.
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logInfoObjects(tag, "current is not in dialog, return...");
            return;
        }
        // The flag is consumed by doVadTimeOut. When the DM answers this empty text without ending
        // the session, a new speech request reopens listening. The request is sent without
        // resetting module state and without breaking TTS.
        state.isVadTimeOut = true;
        handleInputText(JsonUtils.newBuilder().put("text", "").put("type", "vadTimeOutInputText").build(), false, false);
    }

    public void handleVolume(final JSONObject data) {
        // Volume updates are forwarded only while listening. They go through handleEvent with the
        // listening state, so the volume data is republished on that state's topic.
        if (!dialogState.isListening()) {
            return;
        }
        if (data == null) {
            return;
        }
        Logger.logSampledDefault(Logger.getCallerTag(), tag, "handleVolume =", data.toString());
        handleEvent("avatar.listening", data);
    }

    @Override
    public void onVadChanged(final boolean simulateHalfDuplex) {
        // Records the simulated half-duplex flag and publishes it. onDmEvent reads this flag to
        // decide whether an interrupt wakeup may reset the session.
        state.isSimulateHalfDuplex = simulateHalfDuplex;
        ProcessorTopicUtil.publishDuplexSimulate(busClient, simulateHalfDuplex);
    }

    /**
     * 对话控制：start、close、break、freeze、resume
     */
    @Override
    public void handleDialogCtrl(final JSONObject data) {
        if (data == null) {
            return;
        }
        Logger.logErrorObjects(tag, "handleDialogCtrl, data =", data);
        try {
            final String type = data.optString("type");
            final boolean remainSpeaking = data.optBoolean("remainSpeaking");
            final boolean dropDialogEndMsgWhenStart = data.optBoolean("dropDialogEndMsgWhenStart");
            data.optString("ttsCtrl");
            // speakText is taken from every control message, so a control message without
            // speakText clears any earlier closing text.
            state.customSpeakText = data.optString("speakText");
            if (TextUtils.equals("start", type)) {
                Logger.logDebugObjects(tag, "handleDialogCtrl is press =", state.isPress);
                // A start request is ignored while the avatar is held pressed; the press/release
                // flow owns the dialog then.
                if (state.isPress) {
                    return;
                }
                // With dropDialogEndMsgWhenStart, a running session is reset silently and no end
                // message is sent. Otherwise a running dialog is first closed through a recursive
                // close control, with mode stop_then_start, so its end is announced before the new
                // start.
                if (dropDialogEndMsgWhenStart) {
                    session.reset();
                } else {
                    Logger.logInfoObjects(tag, "force dialog start, state = ", dialogState.getState());
                    if (!dialogState.isSilence()) {
                        handleDialogCtrl(ProcessorJsonBuilder.buildTypeAndTtsCtrl("close", "stop_then_start"));
                        state.customSpeakText = data.optString("speakText");
                    }
                }
                // Timers and parked work of any previous dialog are dropped before the start data
                // goes through onDmEvent, the same path a wakeup takes. speakText and
                // dialogEndCustom are cleared after the start data is built, so they do not leak
                // into a later close.
                nativeApiHandler.clearNativeApiTimers();
                pendingTasks.clear();
                final String wakeupData = ProcessorJsonBuilder.buildGreetingWithCustom("partner", state.customSpeakText, data);
                state.customSpeakText = null;
                state.dialogEndCustom = null;
                onDmEvent(wakeupData);
            } else if (TextUtils.equals("close", type)) {
                Logger.logDebugObjects(tag, "force dialog end state =", dialogState.getState());
                // The dialog ends at once only when there is no closing text. The custom data of
                // this request is kept in dialogEndCustom and later added to the end reason.
                state.invokeDialogEnd = TextUtils.isEmpty(state.customSpeakText);
                state.dialogEndCustom = data;
                Logger.logDebugObjects(tag, "invokeDialogEnd =", state.invokeDialogEnd);
                nativeApiHandler.clearNativeApiTimers();
                releaseStateTimer();
                speechBuffer.discardSpeech(null);
                pendingTasks.clear();
                // remainSpeaking lets current speech continue; otherwise it is stopped. Pending
                // tasks are cleared either way.
                if (!remainSpeaking) {
                    dmListener.stopSpeaking((String) null);
                }
                // With closing text, the session is deactivated and the state is set to speaking
                // before the text is spoken under a fresh ttsId. A pending task with
                // shouldEndSession is stored under that id. When the player reports wait for it,
                // handlePlayerState sees the speaking state and ends the dialog.
                if (!state.invokeDialogEnd) {
                    // 先播报结束语，播报完成后再结束对话
                    dmListener.stopDmRecorder();
                    session.onActiveChanged(false);
                    notifyEvent("avatar.speaking");
                    final String ttsId = UuidUtil.generateUuid();
                    final JSONObject pendingObj = new JSONObject();
                    pendingObj.put("shouldEndSession", true);
                    pendingObj.put("ttsId", ttsId);
                    pendingTasks.put(ttsId, pendingObj);
                    dmListener.startSpeaking(state.customSpeakText, null, null, ttsId, null);
                } else {
                    // Without closing text, the dialog ends now with reason interrupt and the
                    // caller's custom data.
                    notifyDialogEnd(JsonUtils.newBuilder()
                            .put("reason", "interrupt")
                            .put("custom", state.dialogEndCustom)
                            .build());
                }
            } else if (TextUtils.equals("break", type)) {
                Logger.logDebugObjects(tag, "break cur dialog state =", dialogState.getState());
                // Break only cuts current speech and parked work; the session stays open. It is
                // ignored when idle.
                if (dialogState.isSilence()) {
                    Logger.logFatalObjects(tag, "dialog idle, ignore");
                    return;
                }
                pendingTasks.clear();
                releaseStateTimer();
                dmListener.stopSpeaking((String) null);
            } else if (TextUtils.equals("freeze", type)) {
                Logger.logDebugObjects(tag, "freeze cur dialog state =", dialogState.getState());
                // frozen makes OutputResultHandler drop incoming tasks and makes onDmEvent treat
                // the session as needing a reset. The freeze reason forces stopSpeaking to stop
                // even when nothing is speaking.
                session.authorized = true;
                stopSpeaking("freeze", true);
                session.onStart();
                notifyEvent("avatar.silence");
            } else if (TextUtils.equals("resume", type)) {
                Logger.logDebugObjects(tag, "resume cur dialog state =", dialogState.getState());
                // Resume sends a plain speech request and returns to listening; it does not touch
                // session.authorized.
                onDmInput(JsonUtils.newBuilder()
                        .put("requestType", "speech")
                        .build());
                notifyEvent("avatar.listening");
            }
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onStart() {
        // Unsubscribes the same topic array used in the constructor, skipping it if busClient is
        // null. Then session and dmListener are released.
        Logger.logDebugObjects(tag, "release...");
        final BusClient busClient = this.busClient;
        if (busClient != null) {
            busClient.unsubscribe(dialogTopics);
        }
        session.onStop();
        dmListener.cancelAsrOnly();
    }

    public void handleAsrResult(final String data) {
        // Only logs; final ASR results have no effect here.
        Logger.logDebugObjects(tag, "[ASR.RESULT], data =", data);
    }

    public void handleAsrSpeechText(final String data) {
        Logger.logDebugObjects(tag, "handleAsrSpeechText..., data =", data);
        try {
            // Empty text is dropped. Otherwise the text must parse as JSON; a parse error is only
            // printed. Parsed text becomes an event.asr task event.
            if (TextUtils.isEmpty(data)) {
                Logger.logFatalObjects(tag, "handleAsrSpeechText data is null, return...");
                return;
            }
            sendTaskEvent("event.asr", new JSONObject(data));
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void handleAgentSetting(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleAgentSetting data =", data.toString());
        // Agent settings are passed straight to dmListener.
        dmListener.onSettingChanged(data);
    }

    /**
     * 挂件点击：tap、press、release
     */
    public void handleAvatarClick(final JSONObject data) {
        Logger.logErrorObjects(tag, "handleAvatarClick, data =", data.toString());
        // A missing action defaults to tap, and an empty action is also turned into tap below. The
        // click is published before that fix-up, so subscribers may receive an empty action.
        String action = data.optString("action", "tap");
        final String greeting = data.optString("greeting");
        ProcessorTopicUtil.publishAvatarClickQsg(busClient, action, greeting);
        Logger.logInfoObjects(tag, "handleAvatarClick action =", action, ", greeting =", greeting);
        if (TextUtils.isEmpty(action)) {
            action = "tap";
        }
        // Every click, press or release drops parked work from the previous turn.
        pendingTasks.clear();
        if (TextUtils.equals(action, "tap")) {
            Logger.logInfoObjects(tag, "MIC.TAP state =", dialogState.getState());
            // Tap toggles the dialog. From silence it becomes a click wakeup through onDmEvent; in
            // any other state it closes the dialog.
            if (dialogState.isSilence()) {
                onDmEvent(ProcessorJsonBuilder.buildGreeting("ui.avatar.click", greeting));
            } else {
                handleDialogCtrl(ProcessorJsonBuilder.buildTypeMessage("close"));
            }
            return;
        }
        if (TextUtils.equals(action, "press")) {
            Logger.logInfoObjects(tag, "MIC.PRESS state =", dialogState.getState());
            // Press works push-to-talk style. Speech is cut, a dialog is started if idle, the
            // state goes to listening with the pressed flag set, a notice tip plays unless tips
            // are closed, and a speech request with fullDuplexNear is sent.
            stopSpeaking("press, break tts", true);
            if (dialogState.isSilence()) {
                handleShutup(EventReasons.NormalReason.reasonJson("api.avatarPress"));
            }
            notifyEvent("avatar.listening");
            dmListener.controlDmRecorder(true);
            if (!ProcessorConfig.getInstance().isCloseTips()) {
                publishLocalTips("notice");
            }
            final JSONObject req = buildRequest("speech", null, null);
            try {
                req.put("fullDuplexNear", true);
            } catch (final JSONException e) {
                AIJavaException.printException(e);
            }
            onDmInput(req);
        } else if (TextUtils.equals(action, "release")) {
            Logger.logInfoObjects(tag, "MIC.RELEASE state =", dialogState.getState());
            // Release only sets pendingStartDm and clears the pressed flag. The next
            // handleDmOutput then begins listening without timeout and sends a new speech request.
            state.pendingStartDm = true;
            dmListener.controlDmRecorder(false);
        }
        Logger.logFatalObjects(tag, "Never Happened! state =", dialogState.getState(), ", action =", action);
    }

    public void handleListItemSelect(final String data) {
        Logger.logDebugObjects(tag, "handleListItemSelect data =", data);
        try {
            final JSONObject json = new JSONObject(data);
            // The list index is wrapped between two fixed characters and published as input text
            // of type listItemSelect. It comes back through input.text as an ordinary text turn.
            final StringBuilder builder = new StringBuilder().append("\u7b2c").append(json.optInt("index")).append("\u4e2a");
            ProcessorTopicUtil.publishInputText(busClient, builder.toString(), "listItemSelect");
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void handleInputDmError(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleInputDmError", data.toString());
        final String api = data.optString("nativeApi");
        // Errors are forwarded only for native APIs nativeApiHandler still tracks. Unknown or
        // already answered APIs are dropped, even in partner mode, unlike handleInputData.
        if (!nativeApiHandler.hasNativeApi(api)) {
            Logger.logFatalObjects(tag, "Not care about this nativeapi result, ignore return data.");
            return;
        }
        try {
            data.put("skillId", nativeApiHandler.getSkillIdByApi(api));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        nativeApiHandler.clearNativeApi(api);
        nativeApiHandler.removeNativeApi(api);
        notifyEvent("avatar.listening");
        dialogHelper.setFeedStartTime();
        dialogHelper.setDmStartTime();
        try {
            // The app error is sent as an "error" request with the error object under "error",
            // after the API is forgotten and the state returns to listening.
            final JSONObject req = buildRequest("error", null, null);
            req.put("error", data);
            onDmInput(req);
        } catch (final Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void logEvent(final String topic, final Object... args) {
        // The base handler sees every message first. Topics cast to JSONObject expect that payload
        // type; the others are passed as toString() text.
        super.logEvent(topic, args);
        switch (topic) {
            case "local_wakeup.result":
                wakeupHandler.dealWakeupCallback(args[0].toString());
                break;
            case "dm.output":
                handleDmOutput(args[0].toString());
                break;
            case "dm.rt.output":
                handleRtOutput(args[0].toString());
                break;
            case "dm.timeout":
                handleDmTimeOut();
                break;
            case "local_tts.timeout":
                handleTtsTimeOut();
                break;
            case "local_player.audio.timeout":
                handleAudioTimeOut();
                break;
            case "sys.vad.begin":
                handleVadBegin();
                break;
            case "sys.vad.end":
                handleVadEnd((JSONObject) args[0]);
                break;
            case "sys.vad.timeout":
                handleVadTimeOut();
                break;
            case "sys.asr.begin":
                handleAsrBegin();
                break;
            case "sys.asr.end":
                handleAsrEnd();
                break;
            case "local_recorder.volume":
                handleVolume((JSONObject) args[0]);
                break;
            case "asr.speech.text":
                handleAsrSpeechText(args[0].toString());
                break;
            case "asr.speech.result":
                handleAsrResult(args[0].toString());
                break;
            case "nlu.output":
                handleNluOutput(args[0].toString());
                break;
            case "cdm.error":
                handleWkupOperation((JSONObject) args[0]);
                break;
            case "local_player.state":
                handlePlayerState((JSONObject) args[0]);
                break;
            case "local_player.qsg_stop":
                handlePlayerQsgStop();
                break;
            case "kernel.ready":
                onKernelReady();
                break;
            case "sys.network.type":
                handleNetworkType((JSONObject) args[0]);
                break;
            case "sys.tts.mode":
                handleTtsMode((JSONObject) args[0]);
                break;
            case "oneshot.ctrl":
                handleOneshotCtrl((JSONObject) args[0]);
                break;
            case "dms.wait.operation":
                handleDmsWaitOperation((JSONObject) args[0]);
                break;
            case "input.text":
                handleInputText((JSONObject) args[0], true, true);
                break;
            case "input.intent":
                handleInputIntent((JSONObject) args[0]);
                break;
            case "input.dm.data":
                handleInputData((JSONObject) args[0]);
                break;
            case "input.dm.error":
                handleInputDmError((JSONObject) args[0]);
                break;
            case "input.dm.sync":
                handleInputDmSync((JSONObject) args[0]);
                break;
            case "dialog.ctrl":
                handleDialogCtrl((JSONObject) args[0]);
                break;
            case "agent.settings":
                handleAgentSetting((JSONObject) args[0]);
                break;
            case "list.item.select":
                handleListItemSelect(args[0].toString());
                break;
            case "recommendation.item.select":
                handleRecommendationItemSelect(args[0].toString());
                break;
            case "content.card.button.click":
                handleButtonClick(args[0].toString());
                break;
            case "list.page.switch":
                handleListPageSwitch(args[0].toString());
                break;
            case "ui.avatar.click":
                handleAvatarClick((JSONObject) args[0]);
                break;
            case "asr.speech.sentence":
                handleAsrSentence(args[0].toString());
                break;
            case "update.dispatch.event":
                handleUserEndSkill((JSONObject) args[0]);
                break;
            case "endskill.ctrl":
                handleEndSkill();
                break;
            case "update.dms.policy":
                handleUpdateDmsPolicy((JSONObject) args[0]);
                break;
            default:
                break;
        }
    }

    public void sendTaskEvent(final String event, final JSONObject data) {
        Logger.logDebugObjects(tag, "sendTaskEvent event =", event, ", data =", data != null ? data.toString() : "null");
        if (data != null) {
            // The current dialog state is written into the caller's object before processing, so
            // the data object is changed in place.
            try {
                data.put("dialog_state", dialogState.getState());
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        // session.process turns the event into a task. A null task is dropped; a non-null task is
        // queued on taskQueue and not handled immediately.
        final JSONObject result = session.handleMessage(event, data);
        if (result == null) {
            Logger.logFatalObjects(tag, "dm return null, return...");
            return;
        }
        taskHandler.handleTaskOutput(result);
    }

    public void handleButtonClick(final String data) {
        Logger.logDebugObjects(tag, "handleButtonClick data =", data);
        try {
            final JSONObject json = new JSONObject(data);
            // A card button click is replayed as input text of type cardButtonClick, so it becomes
            // a normal text turn.
            ProcessorTopicUtil.publishInputText(busClient, json.optString("text"), "cardButtonClick");
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void resetPendingTask() {
        // Needs a session id. When one is present, it always sends a TTS off sync through
        // handleUserEndSkill.
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logVerbose(tag, "sessionId is nil, drop sync_tts_to_cloud...");
            return;
        }
        if (!TextUtils.isEmpty("off")) {
            handleUserEndSkill(ProcessorJsonBuilder.buildPlayerState("off"));
        }
    }

    /**
     * 通知对话开始
     */
    public void handleShutup(final JSONObject data) {
        Logger.logErrorObjects(tag, "notifyDialogStart, data =", data);
        // dmListener is prepared and simulated half duplex is cleared before anything else,
        // whatever the reason.
        dmListener.startDmRecorder();
        final String reason = data.optString("reason");
        final boolean resetSessionId = data.optBoolean("resetSessionId");
        onVadChanged(false);
        boolean needStartVad;
        // Outside a dialog VAD always starts. Inside one, a command or hotword wakeup that does
        // not reset the session keeps the current VAD. For example, in a dialog with reason
        // wakeup.hotword and resetSessionId false, the first check sets true, and the second check
        // sets it back to false.
        if (state.isInDialog) {
            if (TextUtils.equals(reason, "wakeup.command") && !resetSessionId) {
                needStartVad = false;
            } else {
                needStartVad = true;
            }
            if (TextUtils.equals(reason, "wakeup.hotword") && !resetSessionId) {
                needStartVad = false;
            }
        } else {
            needStartVad = true;
        }
        Logger.logDebugObjects(tag, "notifyDialogStart needStartVad =", needStartVad);
        if (needStartVad) {
            dmListener.startVad(null);
        }
        // In partner mode only VAD is started. inDialog, the start event and the listening state
        // are left to the partner.
        if (state.isPartnerMode()) {
            Logger.logDebugObjects(tag, "partner takes over DM, skip");
            return;
        }
        state.isInDialog = true;
        state.isVadTimeOut = false;
        state.dialogEndCustom = null;
        // A quickstart does not announce the dialog start here; handleVadBegin publishes it once
        // speech actually begins. With should_wkup true, the state is not changed here.
        if (!TextUtils.equals(reason, "wakeup.quickstart")) {
            SysTopicUtil.publishSysDialogStart(busClient, data);
            if (!TextUtils.equals(data.optString("should_wkup"), "true")) {
                Logger.logDebugObjects(tag, "notifyDialogStart shouldWkup not true update state");
                notifyEvent("avatar.listening");
            }
        }
        hotwordListener.onDialogStart(data);
        preTaskSkillId = "";
        // Clearing taskQueue drops queued results from the previous turn, so they cannot act on
        // the new dialog.
        taskHandler.killTaskOperationTimer();
    }

    public void handleNetworkType(final JSONObject data) {
        Logger.logDebugObjects(tag, "handleNetworkType data =", data.toString());
        // With local DDS enabled, network type updates are ignored and currentNetworkType keeps
        // its old value.
        if (ProcessorConfig.enableLocalDds) {
            Logger.logDebugObjects(tag, "ENABLE_LOCAL_DDS current network type =", state.currentNetworkType);
            return;
        }
        state.currentNetworkType = data.optString("type");
        // Losing a usable network without full duplex is handled like a cloud DM error with an
        // empty payload, which ends up as an event.network task with netvalid false.
        if (!state.hasValidNetworkType() && !state.supportFullduplex) {
            handleWkupOperation(new JSONObject());
        }
        Logger.logDebugObjects(tag, "currentNetworkType =", state.currentNetworkType);
    }

    public void handleNluOutput(final String data) {
        Logger.logDebugObjects(tag, "handleNluOutput data =", data);
        // NLU output only resets the NLU and output helpers; the DM result that follows does the
        // real work.
        dialogHelper.setNluEndTime();
        dialogHelper.setDmStartTime();
    }

    public void handleVadEnd(final JSONObject data) {
        Logger.logInfoObjects(tag, "handleVadEnd =", data != null ? data.toString() : "null");
        // A null payload counts as a real VAD end, not a simulated one.
        final String offset = data != null ? data.optString("offset") : "";
        setVadBegin(false);
        // In ASR-only mode, VAD end finishes the turn: the state goes silent, ASR is finished, and
        // the ASR-only flag is cleared for the next turn.
        if (state.isAsrOnly) {
            notifyEvent("avatar.silence");
            dmListener.stopAsrOnly();
            state.isAsrOnly = false;
        } else if (!TextUtils.equals(offset, "simulation") && ProcessorConfig.enableQsgDmTimeout) {
            // The first VAD end after a hotword wakeup is skipped once, so no DM timeout is armed
            // for it.
            if (state.noAsr) {
                Logger.logDebugObjects(tag, "dropAfterHotwordVadEnd dm.timeout...");
                state.noAsr = false;
                return;
            }
            // releaseStateTimer is called, then DmTimeoutTask is scheduled after dmTimeoutMs. Its
            // id is stored in stateTimerId. Simulated VAD ends never arm it.
            releaseStateTimer();
            stateTimerId = busClient.setTimer(new DmTimeoutTask(this), ProcessorConfig.timeoutDmQsg);
            Logger.logDebugObjects(tag, "handleVadEnd startTimer =", stateTimerId);
        }
    }

    public void handleAsrBegin() {
        Logger.logDebugObjects(tag, "handleAsrBegin...");
    }

    /**
     * 处理云端 DM 错误
     */
    public void handleWkupOperation(final JSONObject data) {
        Logger.logInfoObjects(tag, "[CDM.ERROR], data =", data.toString());
        // Timers and the oneshot timer are cleared, and buffered speech is flushed as final
        // context input before the error is classified.
        releaseStateTimer();
        sessionState.clearOneshotTimer();
        speechBuffer.discardSpeech(null);
        final String errId = data.optString("errId");
        data.optString("errMsg");
        final String errDetail = data.optString("errDetail");
        // In partner mode the error is only reported on the system error topic and the state goes
        // silent. The error ids are passed through as they stand, except that a 401 picks its code
        // by auth type. That type is read from local keys, falling back to the AUTH_TYPE player
        // config when that value is empty.
        if (state.isPartnerMode()) {
            notifyEvent("avatar.silence");
            if (TextUtils.equals("code 401", errId)) {
                final String authType = LocalKeysStore.getInstance().getString("/local_keys/auth_type");
                if (TextUtils.equals(TextUtils.isEmpty(authType) ? PlayerConfig.getInstance().getStringConfig("AUTH_TYPE")
                        : authType, "profile")) {
                    SysTopicUtil.publishSysDmError(busClient, "071322", "auth failed");
                } else {
                    SysTopicUtil.publishSysDmError(busClient, "071320", "invalid access token, please refresh token");
                }
            } else if (TextUtils.equals("071319", errId)) {
                SysTopicUtil.publishSysDmError(busClient, "071319", "not authed, please do auth first");
            } else {
                SysTopicUtil.publishSysDmError(busClient, "071303", "dm unreachable");
            }
            return;
        }
        // Outside partner mode, the 401 and 403 cases and id 071319 become task events for the DM
        // session. Any other error, including an empty payload, is reported as a network event
        // carrying mode, network type and errDetail.
        if (TextUtils.equals("code 401", errId)) {
            Logger.logDebugObjects(tag, "cdm.error -> 401 not authed");
            sendTaskEvent("event.auth.invalid", null);
            return;
        }
        if (TextUtils.equals("code 403", errId)) {
            Logger.logDebugObjects(tag, "cdm.error -> 403 EVENT_EXCEED_USAGE");
            sendTaskEvent("event.exceed.usage", null);
            return;
        }
        try {
            final JSONObject errObj = new JSONObject();
            errObj.put("mode", state.ttsMode);
            errObj.put("networktype", state.currentNetworkType);
            errObj.put("netvalid", "false");
            errObj.put("errDetail", errDetail);
            if (TextUtils.equals(errId, "071319")) {
                Logger.logFatalObjects(tag, "cdm.error -> 071319 not authed");
                errObj.put("errId", "071319");
                sendTaskEvent("event.auth.invalid", errObj);
                return;
            }
            final String errStr = errObj.toString();
            Logger.logFatalObjects(tag, "cdm.error ->", errStr);
            sendTaskEvent("event.network", errObj);
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void handleShadow() {
        // Reached from onDmEvent for shadow wakeups; it only logs. That branch returns before any
        // request or wakeup event.
        Logger.logDebugObjects(tag, "handleShadow");
    }

    public void handleTtsTimeOut() {
        Logger.logDebugObjects(tag, "handleTtsTimeOut data...");
        // Outside partner mode, a TTS timeout only releases the TTS timer; the dialog continues.
        releaseStateTimer();
        if (state.isPartnerMode()) {
            notifyEvent("avatar.silence");
            SysTopicUtil.publishSysDmError(busClient, "071301", "tts timeout");
        }
    }

    /**
     * 按交互状态向云端同步 tts 播放状态
     */
    public void syncTtsToCloudByState(final String avatarState) {
        if (TextUtils.isEmpty(session.sessionId)) {
            Logger.logVerbose(tag, "sessionId is nil, drop sync_tts_to_cloud...");
            return;
        }
        String ttsMode;
        // Sends "on" when entering speaking and "off" when leaving speaking for any other state.
        // Between two non-speaking states, such as listening to understanding, nothing is sent.
        // stopSpeaking calls this with silence while still speaking, which produces "off".
        if (TextUtils.equals(avatarState, "avatar.speaking")) {
            ttsMode = "on";
        } else if (dialogState.isSpeaking()) {
            ttsMode = "off";
        } else {
            ttsMode = null;
        }
        if (!TextUtils.isEmpty(ttsMode)) {
            handleUserEndSkill(ProcessorJsonBuilder.buildPlayerState(ttsMode));
        }
    }

    /**
     * 通知对话结束
     */
    public void notifyDialogEnd(JSONObject data) {
        Logger.logErrorObjects(tag, "notifyDialogEnd, data =", data);
        // A null reason becomes userInterrupt, so later code can read fields from data safely.
        if (data == null) {
            data = JsonUtils.newBuilder().put("reason", "userInterrupt").build();
        }
        // Player, native API timers, input helper, session activity, last DM info and the speech
        // buffer are torn down even in partner mode. Only the steps after the partner check are
        // left to the partner.
        dmListener.stopVad();
        nativeApiHandler.clearNativeApiTimers();
        dialogHelper.setFeedStartTime();
        dmListener.stopDmRecorder();
        session.onActiveChanged(false);
        lastDmInfo.clearLastDmInfo();
        speechBuffer.clearBuffer();
        if (state.isPartnerMode()) {
            Logger.logDebugObjects(tag, "partner takes over DM, skip");
            return;
        }
        // The wakeup switch is turned back on here; onDmEvent turns it off when a dialog starts.
        WakeupTopicUtil.publishSetWakeupSwitch(busClient, 1);
        state.isInDialog = false;
        notifyEvent("avatar.silence");
        // Tested on the reason's type field, so only a reason with type quickstart suppresses the
        // system end event.
        if (!TextUtils.equals(data.optString("type"), "quickstart")) {
            SysTopicUtil.publishSysDialogEnd(busClient, data);
        }
        state.dialogEndCustom = null;
        hotwordListener.reset();
        preTaskSkillId = "";
    }

    public void handleRecommendationItemSelect(final String data) {
        Logger.logDebugObjects(tag, "handleRecommendationItemSelect data =", data);
        try {
            final JSONObject json = new JSONObject(data);
            // The recommended item's text is replayed as input text of type
            // recommendationItemSelect.
            ProcessorTopicUtil.publishInputText(busClient, json.optString("text"), "recommendationItemSelect");
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    public void handleListPageSwitch(final String data) {
        Logger.logDebugObjects(tag, "handleListPageSwitch data =", data);
        try {
            final JSONObject json = new JSONObject(data);
            // Uses the task name and skillId that doOutputText stores in dmTask.inputText and
            // dmTask.ttsText. The switch is dropped until a DM output has set both.
            if (TextUtils.isEmpty(dmTask.inputText) || TextUtils.isEmpty(dmTask.ttsText)) {
                Logger.logFatalObjects(tag, "handleListPageSwitch taskName or skillId is nil, return...");
                return;
            }
            // The requested page number goes into a sync payload and comes back through
            // input.dm.sync into handleInputDmSync.
            final JSONObject syncObj = ProcessorJsonBuilder.buildPageSelect(dmTask.inputText, dmTask.ttsText,
                    json.optInt("pageNumber") + "");
            Logger.logDebugObjects(tag, "input.dm.sync =", syncObj);
            ProcessorTopicUtil.publishInputDmSync(busClient, syncObj);
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * DM超时
     */
    public void handleDmTimeOut() {
        Logger.logDebugObjects(tag, "handleDmTimeOut dmRouterIsPartner =", state.isPartnerMode());
        // In partner mode a DM timeout is reported as an error and the dialog goes silent.
        if (state.isPartnerMode()) {
            notifyEvent("avatar.silence");
            SysTopicUtil.publishSysDmError(busClient, "071302", "dm timeout");
            return;
        }
        Logger.logDebugObjects(tag, "currentNetworkType =", state.currentNetworkType,
                ", ENABLE_LOCAL_DDS = ", ProcessorConfig.enableLocalDds);
        // If the network is usable, local DDS is on or full duplex is supported, the timeout
        // becomes an event.dm.timeout task. Otherwise it is replayed as cdm.error with an empty
        // payload, and so ends in handleWkupOperation.
        if (state.hasValidNetworkType() || ProcessorConfig.enableLocalDds || state.supportFullduplex) {
            sendTaskEvent("event.dm.timeout", new JSONObject());
        } else {
            logEvent("cdm.error", new JSONObject());
        }
    }

    public void handleAsrEnd() {
        Logger.logDebugObjects(tag, "handleAsrEnd...");
    }

    /**
     * DMs返回结果
     *
     * @param data - 语义结果
     */
    public void handleDmOutput(final String data) {
        // releaseStateTimer runs first, before the empty check, so even an empty DM output reaches
        // it.
        releaseStateTimer();
        CostTimeTracker.getInstance().recorder.markDialogDmOutput(data);
        Logger.logDebugObjects(tag, "handleDmOutput, data = ", data);
        if (TextUtils.isEmpty(data)) {
            Logger.logFatalObjects(tag, "handleDmOutput data is null, return...");
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(data);
            DdsEventDispatcher.notifyNameJson(dataObj);
            dataObj.put("from", "dm.output");
            // In partner mode the raw result is published for the partner, and the state is set to
            // silence through handleEvent with no data.
            if (state.isPartnerMode()) { // partner 接管 DM 时直接通知 DMS 结果
                handleEvent("avatar.silence", (JSONObject) null);
                SysTopicUtil.publishSysDmResult(busClient, data);
                return;
            }
            // While waitDmOperation is set, another party may replace the result through a
            // synchronous call. An empty answer keeps the original.
            if (state.waitDmOperation) {
                final String dmResult = ProcessorCallUtil.callGetDmOperation(busClient, dataObj);
                Logger.logDebugObjects(tag, "updated dmResult =", dmResult);
                if (!TextUtils.isEmpty(dmResult)) {
                    dataObj = new JSONObject(dmResult);
                }
            }
            // Completes a press/release turn by starting listening without timeout and sending a
            // new speech request. The flag is cleared so this happens once.
            if (state.pendingStartDm) {
                dmListener.startVad(JsonUtils.newBuilder().put("useTimeOut", false).build());
                onDmInput(buildRequest("speech", null, null));
                state.pendingStartDm = false;
            }
            final String NativeApiDefaultTip = PlayerConfig.getInstance().getStringConfig("NATIVEAPI_NO_SUBSCRIBER_TIP");
            final JSONObject errObj = dataObj.optJSONObject("error");
            // 处理 nativeApi 无订阅后的结果
            if (errObj != null && "071311".equals(errObj.optString("errId")) && !TextUtils.isEmpty(NativeApiDefaultTip)) {
                dataObj.put("dm", new JSONObject().put("nlg", NativeApiDefaultTip).put("shouldEndSession", true));
            }
            sendTaskEvent("event.dm", dataObj);
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }

    }

    public void doOneshotQuickStart(final int round, final JSONObject dataObj) {
        Logger.logDebugObjects(tag, "doOneshotQuickStart round =", round,
                ", dataObj =", dataObj.toString());
        if (round == 0) {

        } else if (round == 1) {
            notifyDialogEnd(dataObj);
        }
    }

    /**
     * 基于reset后的会话进行文本交互
     */
    public void handleInputText(final JSONObject data, final boolean shouldResetModuleState, final boolean shouldBreakTts) {
        Logger.logErrorObjects(tag, "handleInputText, data =", data.toString());
        // From silence a dialog is started with a reason built from api.sendText and the input
        // type, so text can open a dialog.
        if (dialogState.isSilence()) {
            handleShutup(EventReasons.NormalReason.reasonJsonFrom("api.sendText", data.optString("type")));
        }
        // With shouldBreakTts, speech is stopped and pending tasks are cleared only if
        // shouldResetModuleState is also set. For example, onMessage passes true, true.
        if (shouldBreakTts && stopSpeaking("input.text, break tts",shouldResetModuleState)) {// 停止tts
            notifyEvent("avatar.listening");
        }
        nativeApiHandler.clearNativeApiTimers();
        sessionState.clearOneshotTimer();
        // The state is set to understanding after the timers are cleared, so a late oneshot or
        // native API timer cannot overwrite it.
        notifyEvent("avatar.understanding");
        dialogHelper.setFeedStartTime();
        dialogHelper.setNluStartTime();
        final String innerRequestType = data.optString("type");
        // The text goes as a string under "data". The input type, such as vadTimeOutInputText, is
        // copied as innerRequestType; a JSONException there is ignored.
        final JSONObject req = buildRequest("text", data.optString("text"), null);
        if (!TextUtils.isEmpty(innerRequestType)) {
            try {
                req.put("innerRequestType", innerRequestType);
            } catch (final JSONException e) {
            }
        }
        onDmInput(req);
    }

    /**
     * 音频数据等待超时
     */
    public void handleAudioTimeOut() {
        Logger.logDebugObjects(tag, "handleAudioTimeOut data...");
        releaseStateTimer();
        // In partner mode an audio timeout becomes a system error; otherwise the DM session gets
        // an event.audio.timeout task.
        if (state.isPartnerMode()) { // 超时进入 silence 交互
            notifyEvent("avatar.silence");
            SysTopicUtil.publishSysDmError(busClient, "071321", "audio timeout");
            return;
        }
        sendTaskEvent("event.audio.timeout", null);
    }


    /**
     * 构建dm类型请求消息
     *
     * @param type text, speech, data等
     * @param text 字符串类型的 data
     * @param data json 类型的 data
     */
    public JSONObject buildRequest(final String type, final String text, final JSONObject data) {
        JSONObject req = new JSONObject();
        try {
            // When both are given, data overwrites text because both use the "data" key. For
            // example, buildRequest("text", "hi", obj) sends obj. A null or empty text with null
            // data leaves only requestType.
            req.put("requestType", type);
            if (!TextUtils.isEmpty(text)) {
                req.put("data", text);
            }
            if (data != null) {
                req.put("data", data);
            }
        } catch (final Exception e) {
            AIJavaException.printException(e);
        }
        return req;
    }

    private void handleRtOutput(final String data) {
        Logger.logDebugObjects(tag, "[RT.OUTPUT], data =", data);
        // Like handleDmOutput, releaseStateTimer runs before the empty check. The parsed result is
        // tagged rt.output so OutputResultHandler takes its realtime branches, and wakeupHandler
        // sees it before the task event is sent.
        releaseStateTimer();
        if (TextUtils.isEmpty(data)) {
            Logger.logFatalObjects(tag, "handleRtOutput data is null, return...");
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(data);
            dataObj.put("from", "rt.output");
            wakeupHandler.checkWakeupOperation(dataObj);
            sendTaskEvent("event.rt", dataObj);
        } catch (final Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void handleEvent(final String state, final JSONObject dataObj) {
        Logger.logSampledDefault(Logger.getCallerTag(), tag, "updateState state = ", state,
                ", dataObj = ", dataObj != null ? dataObj.toString() : "null");
        // The cloud TTS sync is skipped when dataObj marks shouldEndSession. This way the final
        // speech of a session does not report TTS on; a null dataObj always syncs.
        if (dataObj != null ? !dataObj.optBoolean("shouldEndSession") : true) {
            syncTtsToCloudByState(state);
        }
        // State events and onStop fire only on a real change. The state topic itself is published
        // on every call, which carries volume and other data.
        if (!dialogState.isStateOf(state)) { // 状态不一致时触发状态变化事件
            Logger.logInfoObjects(tag, "state update", dialogState.getState(), " ->", state);
            dialogState.setState(state);
            SysTopicUtil.publishSysDialogState(busClient, state);
            SysTopicUtil.publishLocalDialogState(busClient, state, dataObj);
            this.onStop();
        }
        CommTopicUtil.publishObj(busClient, state, dataObj);
    }

    /**
     * VAD Begin
     */
    public void handleVadBegin() {
        Logger.logDebugObjects(tag, "handleVadBegin...");
        // Speech start marks activity. After a quickstart the dialog start is announced here
        // instead of in handleShutup, and a pending oneshot wakeup is reported, before the oneshot
        // timer is cleared.
        setVadBegin(true);
        if (sessionState.quickStarted) {
            notifyEvent("avatar.listening");
            final JSONObject reason = ProcessorJsonBuilder.buildReason("wakeup.quickstart");
            SysTopicUtil.publishSysDialogStart(busClient, reason);
        }
        if (sessionState.waitingOneshot) {
            SysTopicUtil.publishSysWakeupOneshot(busClient);
        }
        sessionState.clearOneshotTimer();
    }

    /**
     * 手动停止播放，影响说话、打断 这两个状态
     *
     * @param reason
     * @param needClearPendingTasks
     */
    public boolean stopSpeaking(String reason, boolean needClearPendingTasks) {
        Logger.logDebugObjects(tag, "stopSpeaking ->", reason, ", needClearPendingTasks =", needClearPendingTasks);
        // Returns true only when it actually stopped speech. The freeze reason forces the stop
        // even when not speaking. Callers use the result to decide whether to return to listening.
        if (dialogState.isSpeaking() || TextUtils.equals(reason, "freeze")) {
            Logger.logDebugObjects(tag, "stopSpeaking...");
            syncTtsToCloudByState("avatar.silence");
            releaseStateTimer();
            if (needClearPendingTasks) { // 是否需要清除待执行的任务
                pendingTasks.clear();
            }
            dmListener.stopSpeaking((String) null);
            return true;
        }
        return false;
    }

    @Override
    public void onDmEvent(final String data) {
        Logger.logErrorObjects(tag, "handleWakeupResult, data =", data);
        // Without a usable network or full duplex, every wakeup is turned into a cloud error, and
        // nothing starts.
        if (!state.hasValidNetworkType() && !state.supportFullduplex) {
            Logger.logFatalObjects(tag, "handleWakeupResult network is null");
            handleWkupOperation(new JSONObject());
            return;
        }
        if (TextUtils.isEmpty(data)) {
            Logger.logFatalObjects(tag, "handleWakeupResult data is null, return...");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String type = json.optString("type");
            // 非空闲时，对quickstart唤醒事件丢弃
            if (TextUtils.equals("quickstart", type) && !dialogState.isSilence()) {
                Logger.logFatalObjects(tag, "skip quickstart when not idle");
                return;
            }
            // A new session is needed when there is no session id or the session is frozen.
            // recoverLastDm only applies when a dialog is already running.
            boolean shouldResetSession = TextUtils.isEmpty(session.sessionId) || session.authorized;
            String shouldWkup = json.optString("should_wkup");
            String dropAsrAndDm = json.optString("dropAsrAndDm");
            boolean recoverLastDm = Boolean.parseBoolean(json.optString("recoverLastDm"))
                    && !dialogState.isSilence();
            Logger.logDebugObjects(tag, "recoverLastDm:", recoverLastDm);
            // dropAsrAndDm resets the session and later adds resetDialog to the speech request.
            if (TextUtils.equals("true", dropAsrAndDm)) {
                session.reset();
                shouldResetSession = true;
            }
            // These drop checks apply only when should_wkup is not "true". Interrupt wakeups are
            // ignored while idle.
            if (!TextUtils.equals(shouldWkup, "true")) {
                if (TextUtils.equals("interrupt", type) && dialogState.isSilence()) {
                    Logger.logFatalObjects(tag, "skip interrupt wakeup when state =", dialogState.getState());
                    return;
                }
                if (TextUtils.equals("command", type) || TextUtils.equals("hotword", type)) {
                    String priority = json.optString("priority");
                    // During delay listening, a hotword, or a command with priority "1", restarts
                    // the session and is marked as delay listening. Any other command or hotword
                    // is dropped unless idle.
                    if (hotwordListener.isDelayState() &&
                            (TextUtils.equals("1", priority) || TextUtils.equals("hotword", type))) {
                        json.put("isDelayListening", true);
                        session.reset();
                        shouldResetSession = true;
                    } else if (!dialogState.isSilence()) {
                        Logger.logFatalObjects(tag, "drop cmd when not idle, return...");
                        return;
                    }
                }
            }
            // In a live session, an interrupt wakeup is dropped unless simulated half duplex is
            // on, leaving ASR to handle barge-in.
            if (!shouldResetSession && TextUtils.equals("interrupt", type) && !state.isSimulateHalfDuplex) {
                Logger.logFatalObjects(tag, "drop interrupt wakeup, use asr...");
                return;
            }
            // Command and hotword wakeups keep parked work, so a deferred command or end can still
            // run. All other types clear it.
            boolean shouldClearPendingTasks = true;
            if (TextUtils.equals("command", type) || TextUtils.equals("hotword", type)) {
                shouldClearPendingTasks = false;
            } else {
                pendingTasks.clear(); // 清除需要执行的的任务
            }
            this.stopSpeaking("wakeup when speaking, break tts",shouldClearPendingTasks);
            // The state moves to listening except for quickstart or when should_wkup is "true".
            if (!TextUtils.equals(shouldWkup, "true") && !TextUtils.equals("quickstart", type)) {
                Logger.logDebugObjects(tag, "shouldWkup not true update state");
                notifyEvent("avatar.listening"); // 设置状态为聆听中
            }
            nativeApiHandler.clearNativeApiTimers();
            releaseStateTimer();
            // Each type starts the dialog through handleShutup with its own reason. major and
            // partner also reset the session. command and hotword pass resetSessionId, so
            // handleShutup can keep the current VAD.
            if (TextUtils.equals(type, "major")) {
                session.reset();
                String gender = json.optString("gender");
                String age = json.optString("age");
                final JSONObject reason = EventReasons.NormalReason.reasonJson("wakeup.major");
                reason.put("gender", gender);
                reason.put("age", age);
                handleShutup(reason);
                shouldResetSession = true;
            } else if (TextUtils.equals(type, "command")) {
                final JSONObject reason = EventReasons.NormalReason.reasonJson("wakeup.command");
                reason.put("should_wkup", shouldWkup);
                reason.put("resetSessionId", shouldResetSession);
                handleShutup(reason);
            } else if (TextUtils.equals(type, "hotword")) {
                // Makes handleVadEnd skip the next VAD end, so no DM timeout is armed right after
                // the hotword.
                state.noAsr = true;
                this.releaseStateTimer();
                final JSONObject reason = EventReasons.NormalReason.reasonJson("wakeup.hotword");
                reason.put("should_wkup", shouldWkup);
                reason.put("resetSessionId", shouldResetSession);
                handleShutup(reason);
            } else if (TextUtils.equals(type, "partner")) {
                session.reset();
                final JSONObject reason = EventReasons.NormalReason.reasonJson("api.startDialog");
                reason.put("custom", json.optJSONObject("custom"));
                handleShutup(reason);
                shouldResetSession = true;
            } else if (TextUtils.equals(type, "ui.avatar.click")) {
                session.reset();
                handleShutup(EventReasons.NormalReason.reasonJson("api.avatarClick"));
            } else if (TextUtils.equals(type, "quickstart")) {
                json.remove("word");
                handleShutup(EventReasons.NormalReason.reasonJson("wakeup.quickstart"));
            } else if (TextUtils.equals(type, "shadow")) {
                handleShadow();
                return;
            }
            boolean unUseOneshot = json.optBoolean("unUseOneshot");
            // && binds tighter than ||, so quickstart always takes the oneshot path. major takes
            // it only when oneshot is supported and unUseOneshot is not set.
            boolean startWakeup = state.supportOneshot && TextUtils.equals(type, "major")
                    && !unUseOneshot || TextUtils.equals(type, "quickstart");
            // A speech request is sent only for a new or reset session. It carries the wakeup word
            // for oneshot, resetDialog for dropAsrAndDm, and resetWss for a major wakeup outside
            // silence when configured.
            if (shouldResetSession) {
                final JSONObject req = buildRequest("speech", null, json);
                if (startWakeup) {
                    req.put("wakeupWord", json.optString("word"));
                }
                if (TextUtils.equals(dropAsrAndDm, "true")) {
                    req.put("resetDialog", true);
                }
                String dialog_state = json.optString("dialog_state");
                if (TextUtils.equals(type, "major") && ProcessorConfig.enableResetWebsocketsInMainWakeup
                        && !TextUtils.equals(dialog_state, "avatar.silence")) {
                    req.put("resetWss", true);
                }
                onDmInput(req);
                // Only after the new request is the last DM result resynced, and only for a wakeup
                // that interrupted a running dialog.
                if (recoverLastDm) {
                    Logger.logDebugObjects(tag, "sync last dm...");
                    lastDmInfo.syncLastDm();
                }
            }
            // Wakeups are switched off for the dialog; notifyDialogEnd turns them back on. Oneshot
            // wakeups go to sessionState, and all others go to the DM as event.wakeup.
            WakeupTopicUtil.publishSetWakeupSwitch(busClient, 0);
            if (startWakeup) {
                sessionState.handleOneshot(json);
            } else {
                this.sendTaskEvent("event.wakeup", json);
            }
        } catch (final JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Holds text that ASR has produced but no DM result has confirmed yet. It is published as
     * context input text and flushed as a final result when a turn is settled.
     */
    private class SpeechBuffer {
        /**
         * Final text pieces concatenated across the turn.
         */
        public String appendText = "";
        /**
         * The latest partial (var) text, shown after appendText and replaced by each new var.
         */
        public String asrVar = "";

        public void mockVarInputText(final JSONObject data) {
            Logger.logDebugObjects(tag, "mockVarInputText data =", data.toString());
            try {
                final String var = data.optString("var", "");
                final String text = data.optString("text", "");
                final String topic = data.optString("topic", "");
                final int eof = data.optInt("eof");
                final String type = data.optString("type", "");
                // var is shown after the confirmed text without being stored in appendText. text
                // is appended to appendText. For example, with appendText "ab", a var "c" shows
                // "abc" and keeps "ab", while a text "c" makes appendText "abc".
                String displaText = appendText;
                if (!TextUtils.isEmpty(var)) {
                    asrVar = var;
                    if (!TextUtils.isEmpty(appendText)) {
                        displaText = appendText + var;
                    } else {
                        displaText = var;
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(appendText)) {
                        appendText = text;
                    } else {
                        appendText = appendText + text;
                    }
                    displaText = appendText;
                }
                displaText = TextUtil.removeChineseSpaces(displaText);
                String lastText = session.lastText;
                String contextText = "";
                // On eof with no topic, the input is published as is and the buffer is emptied. On
                // eof with a topic, and on every non-eof message, the accumulated text replaces
                // "text" as "var", and the item is published as not final.
                if (eof == 1) {
                    if (TextUtils.isEmpty(topic)) {
                        contextText = data.toString();
                        clearBuffer();
                    } else {
                        data.remove("text");
                        data.put("var", displaText);
                        data.put("eof", 0);
                        contextText = data.toString();
                    }
                } else {
                    data.remove("text");
                    data.put("var", displaText);
                    contextText = data.toString();
                }
                ProcessorTopicUtil.publishContextInputText(busClient, contextText);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }

        }

        public void discardDmSpeech(final String text) {
            Logger.logDebugObjects(tag, "discardDmSpeech");
            // Buffered ASR text is discarded, and the DM's own input text is published as the
            // final result.
            clearBuffer();
            if (!TextUtils.isEmpty(text)) {
                String result = ProcessorJsonBuilder.buildAsrResult(text, 1, "", session.lastText);
                CommTopicUtil.publishObj(busClient, "context.input.result", result);
            }
        }

        public void discardSpeech(final String textIn) {
            Logger.logDebugObjects(tag, "discardSpeech speak =", textIn, ", mAppendRec =", appendText,
                    ", mAsrVar =", asrVar);
            // With no explicit text, the confirmed text is flushed if present, else the last
            // partial. The buffer is emptied either way, and nothing is published if both are
            // empty.
            String speak = (String) textIn;
            if (TextUtils.isEmpty(speak)) {
                if (!TextUtils.isEmpty(appendText)) {
                    speak = appendText;
                } else if (!TextUtils.isEmpty(asrVar)) {
                    speak = asrVar;
                } else {
                    speak = "";
                }
            }
            clearBuffer();
            if (!TextUtils.isEmpty(speak)) {
                final String contextText = ProcessorJsonBuilder.buildAsrResult(speak, 1, "", session.lastText);
                Logger.logDebugObjects(tag, "CONTEXT_INPUT_TEXT =", contextText);
                ProcessorTopicUtil.publishContextInputText(busClient, contextText);
            }
        }

        private void clearBuffer() {
            asrVar = "";
            appendText = "";
        }
    }

    // **************************************************************************************************
    // *************************************** DM内部处理逻辑 ********************************************
    // **************************************************************************************************

    /**
     * 处理DM响应结果
     */
    public class OutputResultHandler extends DmTask {

        @Override
        public void onTaskChanged(JSONObject newTask) {
            // checkDefault must accept the task first. A frozen session drops every task.
            if (!initTask(newTask)) {
                return;
            }
            if (session.authorized) {
                Logger.logInfoObjects(tag, "current is freeze, return...");
                return;
            }
            final String from = taskObj.optString("from");
            // For DM and realtime output, a task that lastDmInfo merges into an earlier one only
            // updates input text and is then reset.
            if (TextUtils.equals("dm.output", from)
                    || TextUtils.equals("rt.output", from)) {
                CostTimeTracker.getInstance().recorder.markDialogTaskOutput(taskObj);
                if (lastDmInfo.mergeDmInfo(taskObj)) {
                    Logger.logInfoObjects(tag, "dropCurrentDm, return...");
                    doInputText();
                    resetDialogIfNeeded();
                    return;
                }
            }
            // A delay-listening hotword recognised by the cloud is turned into a local wakeup and
            // the task goes no further.
            if (checkDelayListeningHotword()) {
                Logger.logInfoObjects(tag, "current is HotWord, return...");
                return;
            }
            // Order matters. doTts runs first because it suppresses nlg/audioUrl and sets pending,
            // which doCommand, doNativeCommandResult, doShouldEndSession and doEndSkillDm read to
            // choose between acting now and deferring. checkAddPendingTask stores the pending task
            // only after all of them have written into it. resetTask comes before doResetWss.
            doTts();
            forwardDmOutput();
            doVadTimeOut();
            doInputText();
            doOutputText();
            doWidget();
            doCustom();
            doInspire();
            doNativeApi();
            doCommand();
            doNativeCommandResult();
            if (ProcessorConfig.getInstance().isPlayerScience()) {
                notifyEvent("avatar.listening");
            }
            doSpeakTextList();
            doTips();
            doError();
            doShouldEndSession();
            doEndSkillDm();
            checkAddPendingTask();
            doRefText();
            resetDialogIfNeeded();
            doResetWss();
        }

        public void checkAddPendingTask() {
            Logger.logDebugObjects(tag, "checkAddPendingTask mNeedAddPendingTask =", pending,
                    ", innerPendingObj =", pendingTask.toString());
            // A pending task is stored only when doTts started speech. Its ttsId is the key that
            // handlePlayerState looks up when playback waits. Simulated half duplex is turned on
            // first if the task asks for it.
            if (pending) {
                if (taskObj.optBoolean("simulateHalfDuplex")) {
                    onVadChanged(true);
                }
                final String ttsId = pendingTask.optString("ttsId");
                pendingTasks.put(ttsId, pendingTask);
            }
        }

        public boolean doCommand() {
            final JSONObject cmdObj = taskObj.optJSONObject("command");
            Logger.logDebugObjects(tag, "doCommand, commandObj =", cmdObj != null ? cmdObj.toString() : "null");
            if (cmdObj == null) {
                return true;
            }
            // Realtime commands act immediately. interrupt cuts speech without clearing parked
            // work and returns to listening. discardResponse flushes buffered speech, with a
            // notice tip when the discard-tips config is "false". predictResponse shows the
            // predicted text as a partial. Every rtapi is then published as a full-duplex command.
            if (TextUtils.equals(taskObj.optString("from"), "rt.output")) {
                String rtapi = cmdObj.optString("rtapi");
                final JSONObject param = cmdObj.optJSONObject("param");
                if (TextUtils.equals(rtapi, "interrupt")) {
                    stopSpeaking("rt_command_api = interrupt",false);
                    notifyEvent("avatar.listening");
                } else if (TextUtils.equals(rtapi, "discardResponse")) {
                    if (TextUtils.equals(ProcessorConfig.fullduplexCloseDiscardTips, "false")) {
                        publishLocalTips("notice");
                    }
                    speechBuffer.discardSpeech((String) null);
                } else if (TextUtils.equals(rtapi, "predictResponse")) {
                    final JSONObject speech = JsonUtils.newBuilder()
                            .put("var", param.optString("rec"))
                            .put("predictRec", param.optString("predictRec"))
                            .put("eof", 0)
                            .put("topic", "asr.speech.text")
                            .put("sessionId", taskObj.optString("sessionId"))
                            .put("recordId", taskObj.optString("recordId"))
                            .build();
                    speechBuffer.mockVarInputText(speech);
                }
                SysTopicUtil.publishSysFullduplexCommand(busClient,
                        ProcessorJsonBuilder.buildCommand(rtapi, param));
            } else {
                String api = cmdObj.optString("api");
                JSONObject param = cmdObj.optJSONObject("param");
                String cmdParam = param != null ? param.toString() : "{}";
                String audioUrl = taskObj.optString("audioUrl");
                String nlg = taskObj.optString("nlg");
                String runSequence = taskObj.optString("runSequence");
                // A DM command that comes with speech waits for the speech to finish, through the
                // pending task, unless runSequence is commandFirst. A command without speech,
                // including one whose nlg was removed by doTts, runs now with a missing param sent
                // as "{}".
                if (!TextUtils.isEmpty(audioUrl) || !TextUtils.isEmpty(nlg)) {
                    if (TextUtils.equals(runSequence, "commandFirst")) {
                        CommTopicUtil.publishObj(busClient, api, cmdParam);
                        Logger.logFatalObjects(tag, "COMMAND -> api =", api, ", param =", cmdParam);
                    } else {
                        try {
                            this.pendingTask.put("command", cmdObj);
                        } catch (JSONException e) {
                            AIJavaException.printException(e);
                        }
                    }
                } else {
                    CommTopicUtil.publishObj(busClient, api, cmdParam);
                    Logger.logFatalObjects(tag, "COMMAND -> api =", api, ", param =", cmdParam);
                }
            }
            return true;
        }


        public boolean doCustom() {
            final JSONObject customObj = taskObj.optJSONObject("custom");
            Logger.logDebugObjects(tag, "doCustom, customObj =", customObj != null ? customObj.toString() : "null");
            // Custom data is published as text on context.dm.custom every time it is present.
            if (customObj != null) {
                CommTopicUtil.publishObj(busClient, "context.dm.custom", customObj.toString());
            }
            return true;
        }

        public boolean doEndSkillDm() {
            final boolean endSkillDm = taskObj.optBoolean("endSkillDm");
            Logger.logDebugObjects(tag, "doEndSkillDm, endSkillDm =", endSkillDm);
            if (endSkillDm) {
                // Without speech the skill ends now; otherwise the flag waits in the pending task
                // until playback finishes.
                if (!pending) {
                    hotwordListener.endSkill((String) null);
                } else {
                    try {
                        pendingTask.put("endSkillDm", endSkillDm);
                    } catch (final JSONException e) {
                        AIJavaException.printException(e);
                    }
                }
            }
            return true;
        }

        public boolean doError() {
            final JSONObject errObj = taskObj.optJSONObject("error");
            Logger.logDebugObjects(tag, "doError, errObj =", errObj == null ? "null" : errObj.toString());
            // Only errors with an errId are reported, with the task's recordId added when present,
            // and with the helper's active flag.
            if (errObj != null && !TextUtils.isEmpty(errObj.optString("errId"))) {
                String recordId = taskObj.optString("recordId");
                if (!TextUtils.isEmpty(recordId)) {
                    try {
                        errObj.put("recordId", recordId);
                    } catch (JSONException e) {
                        AIJavaException.printException(e);
                    }
                }
                SysTopicUtil.publishSysDialogError(busClient, errObj, dialogHelper.getFeedJson());
            }
            return true;
        }

        public boolean doInputText() {
            Logger.logDebugObjects(tag, "doInputText...");
            /**
             * 提供mock input text交互
             */
            final JSONObject speech = taskObj.optJSONObject("speech");
            // A speech block shows partial text. Output from dm.output settles the turn by
            // flushing the buffer. A dmInput replaces buffered text with the DM's own input.
            if (speech != null) {
                speechBuffer.mockVarInputText(speech);
            }
            final String inputText = taskObj.optString("dmInput");
            if (TextUtils.equals("dm.output", taskObj.optString("from"))) {
                speechBuffer.discardSpeech((String) null);
            }
            if (!TextUtils.isEmpty(inputText)) {
                speechBuffer.discardDmSpeech(inputText);
            }
            return true;
        }

        public boolean doInspire() {
            final JSONArray inspireObj = taskObj.optJSONArray("inspire");
            Logger.logDebugObjects(tag, "doInspire, inspireObj =", inspireObj == null ? "null" : inspireObj.toString());
            // Inspiration suggestions are published as array text on sys.dm.inspire.
            if (inspireObj != null) {
                CommTopicUtil.publishObj(busClient, "sys.dm.inspire", inspireObj.toString());
            }
            return true;
        }

        public boolean doNativeApi() {
            final String taskSkillId = taskObj.optString("skillId");
            if (!TextUtils.isEmpty(taskSkillId) && !TextUtils.equals(preTaskSkillId, taskSkillId)) {
                Logger.logDebugObjects(tag, "doNativeApi check skillId", "mPreTaskSkillId", preTaskSkillId,
                        "taskSkillId", taskSkillId);
                nativeApiHandler.clearNativeApiTimers();
            }
            // Updated even to an empty id. After a task without a skillId, the next task with one
            // always clears timers.
            preTaskSkillId = taskSkillId;
            /**
             * 处理NativeApi事件
             */
            final JSONObject nativeApiObj = taskObj.optJSONObject("nativeapi");
            Logger.logDebugObjects(tag, "doNativeApi, nativeApiObj =", nativeApiObj != null ? nativeApiObj.toString() : "null");
            if (nativeApiObj != null) {
                CostTimeTracker.getInstance().recorder.markNativeApiStart();
                String api = nativeApiObj.optString("api");
                final JSONObject param = nativeApiObj.optJSONObject("param");
                String paramString;
                if (param == null) {
                    paramString = "{}";
                } else {
                    paramString = param.toString();
                }
                if (!TextUtils.isEmpty(api)) {
                    // The API topic is published with "{}" when param is missing. Simulated half
                    // duplex goes on and the cloud is told TTS is on while the app works. The
                    // state is set to understanding unless speech is playing.
                    CommTopicUtil.publishObj(busClient, api, paramString);
                }
                Logger.logInfoObjects(tag, "NATIVEAPI.BEGIN -> api =", api, ", param =", paramString);
                nativeApiHandler.clearNativeApiTimers();
                onVadChanged(true);
                syncTtsToCloudByState("avatar.speaking");
                if (!dialogState.isSpeaking()) {
                    notifyEvent("avatar.understanding");
                }
                // With no subscriber, an error request carrying errId 071311 is sent at once and
                // simulated half duplex is switched off. Otherwise nativeApiHandler watches for
                // the app's answer, which comes back through input.dm.data or input.dm.error.
                if (!BusManager.getInstance().hasSubscribers(api)) {
                    Logger.logFatalObjects(tag, api, " has not subscribers");
                    final JSONObject dataObj = JsonUtils.newBuilder()
                            .put("errId", "071311")
                            .put("errMsg", "nativeapi no subscribers")
                            .build();
                    Logger.logFatalObjects(tag, "NATIVEAPI.ERROR -> nativeapi no subscribers");
                    notifyEvent("avatar.understanding");
                    JSONObject reqObj = JsonUtils.newBuilder()
                            .put("requestType", "error")
                            .put("error", dataObj)
                            .build();
                    onVadChanged(false);
                    onDmInput(reqObj);
                } else {
                    nativeApiHandler.watchNativeApiResult(api, param);
                }
            }
            return true;
        }

        public boolean doNativeCommandResult() {
            final JSONObject result = taskObj.optJSONObject("customNativeCommandResult");
            Logger.logDebugObjects(tag, "doNativeCommandResult, customNativeCommandResult = "
                    , result != null ? result.toString() : "null");
            if (result != null) {
                String audioUrl = taskObj.optString("audioUrl");
                String nlg = taskObj.optString("nlg");
                // Only stored when the task also has speech; handlePlayerState publishes it when
                // playback waits.
                if (!TextUtils.isEmpty(audioUrl) || !TextUtils.isEmpty(nlg)) {
                    try {
                        this.pendingTask.put("customNativeCommandResult", result);
                    } catch (JSONException e) {
                        AIJavaException.printException(e);
                    }
                }
            }
            return true;
        }

        /**
         * 发布输出文本上下文
         *
         * @return
         */
        public boolean doOutputText() {
            final String outputText = taskObj.optString("display");
            Logger.logDebugObjects(tag, "doOutputText, display = ", outputText);
            // Skipped when there is no display text, except for dm.output, which always publishes,
            // possibly with empty text.
            if (TextUtils.isEmpty(outputText) && !TextUtils.equals("dm.output", taskObj.optString("from"))) {
                return true;
            }
            final String output = TextUtils.isEmpty(outputText) ? "" : outputText;
            // inputText takes the task name and ttsText the skillId. handleListPageSwitch and
            // handlePlayerState read them back, and state.asyncInfo keeps a copy.
            inputText = taskObj.optString("task");
            ttsText = taskObj.optString("skillId");
            state.asyncInfo = new JSONObject();
            try {
                state.asyncInfo.put("taskName", inputText);
                state.asyncInfo.put("skillId", ttsText);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            final String contextType = getInputText(taskObj);
            String speakList = null;
            if (taskObj.optJSONArray("speakList") != null) {
                speakList = "speakList";
            }
            final String outputTextStr = ProcessorJsonBuilder.buildIntentMessage(output, ttsText
                    , taskObj.optString("skillName"), inputText
                    , taskObj.optString("intentName"), contextType, speakList);
            Logger.logDebugObjects(tag, "doOutputText, outputTextStr =", outputTextStr);
            ProcessorTopicUtil.publishContextOutputText(busClient, outputTextStr);
            return true;
        }

        public boolean doRefText() {
            final String refText = taskObj.optString("refText");
            Logger.logDebugObjects(tag, "doRefText, refText =", refText);
            // A refText triggers a follow-up text request in the same turn after simulated half
            // duplex is cleared.
            if (!TextUtils.isEmpty(refText)) {
                onVadChanged(false);
                onDmInput(buildRequest("text", refText, null));
            }
            return true;
        }

        /**
         * 自动结束对话
         *
         * @return
         */
        public boolean doShouldEndSession() {
            final boolean shouldEndSession = taskObj.optBoolean("shouldEndSession");
            Logger.logDebugObjects(tag, "doShouldEndSession, shouldEndSession =", shouldEndSession);
            if (shouldEndSession) {
                /**
                 * 结束对话
                 */
                Logger.logDebugObjects(tag, "dialog end");
                // The session is reset at once either way. Without speech the dialog ends now;
                // otherwise the end and its reason wait in the pending task for handlePlayerState.
                session.reset();
                if (!pending) {
                    Logger.logDebugObjects(tag, "null speak this round");
                    notifyDialogEnd(taskObj.optJSONObject("endSessionReason"));
                } else {
                    try {
                        pendingTask.put("shouldEndSession", taskObj.optBoolean("shouldEndSession"));
                        pendingTask.put("endSessionReason", taskObj.optJSONObject("endSessionReason"));
                    } catch (JSONException e) {
                        AIJavaException.printException(e);
                    }
                }
            }
            return true;
        }


        public boolean doSpeakTextList() {
            try {
                Logger.logDebugObjects(tag, "doSpeakTextList...");
                final JSONArray textList = taskObj.optJSONArray("speakList");
                // The list and index 0 are kept in state for handlePlayerState, which plays items
                // 1 onward as each one finishes. Only items with text are published as context.
                if (textList != null && textList.length() > 0) {
                    state.speakList = textList;
                    state.speakIndex = 0;
                    final JSONArray resultArray = new JSONArray();
                    for (int i = 0; i < textList.length(); i++) {
                        final JSONObject object = textList.getJSONObject(i);
                        if (object != null) {
                            final String text = object.optString("text");
                            if (!TextUtils.isEmpty(text)) {
                                resultArray.put(new JSONObject().put("text", text));
                            }
                        }
                    }
                    if (resultArray.length() > 0) {
                        CommTopicUtil.publishObj(busClient, "context.output.speakList", resultArray.toString());
                    }

                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            return true;
        }

        public boolean doTips() {
            final String tips = taskObj.optString("tips");
            Logger.logDebugObjects(tag, "doTips, tips =", tips);
            byte[] tipsData = TipsManager.loadWav(tips);
            // Only tips that load as non-empty audio count. With tips closed they are removed from
            // the task; otherwise the state becomes tips and the tip is played.
            if (tipsData != null && tipsData.length > 0) {
                Logger.logDebugObjects(tag, "doTips, tips =", tips, ", raw =", tipsData.length);
                if (ProcessorConfig.getInstance().isCloseTips()) {
                    this.taskObj.remove("tips");
                } else {
                    notifyEvent("avatar.tips");
                    publishLocalTips(tips);
                }
            }
            return true;
        }

        public boolean doTts() {
            Logger.logDebugObjects(tag, "NO_TTS =", ProcessorConfig.noTts,
                    ", ASRONLY =", ProcessorConfig.asrRouterPartner,
                    ", isAsrOnly =", state.isAsrOnly,
                    ", isPlayerSience =",ProcessorConfig.getInstance().isPlayerScience());
            // No-TTS, ASR-only, partner-ASR and the player-science configs remove nlg and
            // audioUrl. Every later step then treats the task as having no speech.
            if (ProcessorConfig.noTts || ProcessorConfig.asrRouterPartner
                    || state.isAsrOnly || ProcessorConfig.getInstance().isPlayerScience()) {
                taskObj.remove("nlg");
                taskObj.remove("audioUrl");
            }
            /**
             * 提供播放nlg交互
             */
            final String playingTtsText = taskObj.optString("nlg");
            final String audioUrl = taskObj.optString("audioUrl");
            Logger.logDebugObjects(tag, "doTts... nlg =", playingTtsText, ", audioUrl =", audioUrl);
            if (!TextUtils.isEmpty(playingTtsText)) {
                String from = taskObj.optString("from");
                // The first nlg after a major wakeup switches to simulated half duplex until
                // simulateHalfDuplexDone is set.
                if (!state.isSimulateHalfDuplex && (TextUtils.equals(from, "oneshot.major")
                        || TextUtils.equals(from, "wakeup.major"))) {
                    Logger.logDebugObjects(tag, "wakeup nlg, simulateHalfDuplex...");
                    onVadChanged(true);
                }
                // Earlier speech is cut and parked work is cleared. If the new task ends the
                // skill, handlePlayerState publishes the stop-by-end-skill event on the next wait.
                if (stopSpeaking("last tts speaking, break tts",true) && taskObj.optBoolean("endSkillDm")) {
                    pendingTasks.setStopTtsByEndSkill(true);
                }
                // Through handleEvent, with shouldEndSession passed on, so the final speech of a
                // session skips the TTS on sync. pending then marks the task for deferral.
                handleEvent("avatar.speaking", JsonUtils.newBuilder()
                        .put("shouldEndSession", taskObj.optBoolean("shouldEndSession"))
                        .build());
                pending = true;
                final String ttsId = createTtsId();
                final String speakUrl = taskObj.optString("speakUrl");
                // speakUrl is played directly only when the exo-player option is on; otherwise it
                // is passed to speak along with nlg, ssml and stream parameters.
                if (!TextUtils.isEmpty(speakUrl) && ProcessorConfig.useExoPlaySpeakUrl) {
                    dmListener.playAudio(speakUrl, ttsId);
                } else {
                    dmListener.startSpeaking(taskObj.optString("nlg"), taskObj.optString("ssml"), speakUrl,
                            ttsId, taskObj.optJSONObject("cdmTtsStreamDataParams"));
                }
            } else if (!TextUtils.isEmpty(audioUrl)) {
                if (stopSpeaking("last tts speaking, break tts",true) && taskObj.optBoolean("endSkillDm")) {
                    pendingTasks.setStopTtsByEndSkill(true);
                }
                pending = true;
                notifyEvent("avatar.speaking");
                final String ttsId = createTtsId();
                dmListener.playAudio(audioUrl, ttsId);
            } else {
                String from = taskObj.optString("from");
                Logger.logDebugObjects(tag, "doStopSpeaking from =", from);
                // A DM output without speech stops current speech but keeps parked work.
                if (TextUtils.equals(from, "dm.output")) {
                    stopSpeaking("break tts by dm.output",false);
                }
            }
            return true;
        }

        public void doVadTimeOut() {
            Logger.logDebugObjects(tag, "doVadTimeOut...");
            // Consumes the flag set by handleVadTimeOut. Unless the DM ended the session, a new
            // speech request reopens listening.
            if (state.isVadTimeOut && (TextUtils.equals("dm.output", taskObj.optString("from"))
                    || TextUtils.equals("rt.output", taskObj.optString("from")))) {
                state.isVadTimeOut = false;
                if (!taskObj.optBoolean("shouldEndSession")) {
                    onDmInput(buildRequest("speech", null, null));
                    notifyEvent("avatar.listening");
                }
            }
        }

        private boolean checkDelayListeningHotword() {
            boolean isDelayListening = hotwordListener != null
                    && hotwordListener.isDelayState();
            Logger.logDebugObjects(tag, "checkInputIsDelayListeningHotWordIn",
                    "isDelayListening", isDelayListening);
            // Asks another party, synchronously, whether dmInput is a hotword. A "true" answer is
            // republished as a local wakeup result, so it comes back through local_wakeup.result.
            if (isDelayListening && taskObj != null) {
                final String rec = taskObj.optString("dmInput");
                Logger.logDebugObjects(tag, "checkInputIsDelayListeningHotWordIn",
                        "dmInput", rec);
                if (!TextUtils.isEmpty(rec)) {
                    String ret = ProcessorCallUtil.callInputIsHotWord(busClient, rec);
                    Logger.logDebugObjects(tag, "checkInputIsDelayListeningHotWordIn",
                            "ret", ret);
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject json = JsonUtils.parseObject(ret);
                        String is_hotword = json.optString("is_hotword");
                        if (TextUtils.equals("true", is_hotword)) {
                            Logger.logDebugObjects(tag, "will simulate hotword wakeup by cloud asr ret");
                            WakeupTopicUtil.publishLocalWakeupResult(busClient, ret);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * 按控件类型发布控件上下文
         */
        public boolean doWidget() {
            final JSONObject widgetObj = taskObj.optJSONObject("widget");
            Logger.logDebugObjects(tag, "doWidget, widgetObj =", widgetObj != null ? widgetObj.toString() : "null");
            if (widgetObj != null) {
                final String widget = widgetObj.optString("type");
                final String duiWidget = widgetObj.optString("duiWidget");
                final WidgetContextMapper mapper = new WidgetContextMapper(this);
                // The widget type is mapped first and duiWidget is tried when that gives nothing.
                // Unmapped widgets are not published.
                String contextType = mapper.getWidgetContext(widget);
                if (TextUtils.isEmpty(contextType)) {
                    contextType = mapper.getWidgetContext(duiWidget);
                }
                if (!TextUtils.isEmpty(contextType)) {
                    CommTopicUtil.publishObj(busClient, contextType, widgetObj.toString());
                }
            }
            return true;
        }

        private void forwardDmOutput() {
            // Only dm.output tasks are passed to hotwordListener.
            if (!TextUtils.equals(taskObj.optString("from"), "dm.output")) {
                return;
            }
            hotwordListener.onDialogEnd(taskObj);
        }

        private void doResetWss() {
            boolean needRestWss = taskObj.optBoolean("needRestWss");
            Logger.logDebugObjects(tag, "doResetWss =", needRestWss);
            // The session is reset and a speech request with resetWss is sent. This runs after
            // resetTask, so it is the last step of a task.
            if (needRestWss) {
                session.reset();
                final JSONObject req = buildRequest("speech", null, null);
                try {
                    req.put("resetWss", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onDmInput(req);
            }
        }

    }


    /**
     * Called by handleEvent on every state change; does nothing here.
     */
    @Override
    public void onStop() {
    }

    /**
     * kernel.ready gets no handling beyond the base class.
     */
    public void onKernelReady() {
    }

}
