/*
 * Runs the dialog-management node on the message bus: it subscribes to control, VAD, settings and
 * audio topics, keeps an idle/busy/wait state, and routes audio and start requests to whichever
 * dialog engine is current. DmsSession holds the per-session input settings and picks the PCM
 * topic to subscribe to. DmController owns the cloud and local engine bridges and picks one as
 * currentDm. MixManager runs an optional mixed mode in which the local engine gets the same
 * request and audio next to the cloud engine, with timers deciding when local output is published.
 * onJoin must run before any message is handled, because it subscribes the topics and builds all
 * components. A typical half-duplex turn goes startDms (busy, subscribe input, hungry), then
 * feedPcm, then handleVadEnd (ASR end, wait), then stopDms (idle, unsubscribe, delayed engine
 * stop).
 */
package app.dms;

import android.text.TextUtils;

import app.bus2.Logger;
import app.util.StringUtils;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.config2.ConfigManager;
import app.cloud.dm.CloudDmEngine;
import app.asr.gram.LocalDm;
import app.prefs.DuplexModes;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.manager.AIScheduleExecutor;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.business.config.DebugConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.LdmTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话管理模块
 */

public class DmsNode extends BaseNode {

    public final String logTag = LogTags.withDmsTag("node");
    /**
     * These component fields stay null until onJoin calls createComponents; every handler except
     * onExit assumes they are set.
     */
    public MixManager mix;
    public DmController controller;
    public DmsSession session;
    public WorkState state;
    public ContextManager bridge;
    /**
     * Set by the dms.set.drop_audio_when_asr topic and cleared at every dialog start; while true,
     * feedPcm discards all incoming audio before any state check.
     */
    public boolean dropAudioWhenAsr;

    /**
     * RPC paths answered by onCall, subscribed in onJoin and unsubscribed in onExit; a path added
     * here also needs a case in onCall, or it answers an empty string.
     */
    public String[] callUrls = new String[]{
            "/dms/getAsrModel", // 获取识别模型名
            "/ldm/setErrorConfig",
            "/ldm/getErrorConfig"
    };

    /**
     * 订阅主题列表
     */
    public String[] subscribeTopics = new String[]{
            "sys.call.state",//来电
            "sys.dialog.start",//对话开始
            "sys.dialog.end",//对话结束
            "ui.avatar.click",//点击唤醒
            "sys.vad.begin",//vad开始
            "sys.vad.end",//vad结束
            "sys.vad.timeout",//vad超时
            "custom.context.sync", //自定义上下文同步
            "pickup.switch",//远近场切换
            "sys.wakeup.upload.doa",//上传角度信息
            "system.settings",//用户态设置
            "skill.settings",//技能态设置
            "dms.ctrl",//dms控制 start stop pause
            "dm.context.sync",//上下文同步
            "ui.avatar.click_qsg", //流式交互点击
            "gram.generate.error",//ldm更新文法出现错误
            "gram.generate.finish",//ldm更新文法完成
            "grammar.vocabChanged", //文法内容更新
            "local_asr.result",// 离线语音识别结果
            "local_update.gram",// 更新ldm
            "upload.vocab", //上传词库
            "upload.vocabs", //批量上传词库
            "sys.network.type", //网络状态
            "local_keys.vad.enable", //vad使能
            "change.auth.type",//切换授权类型
            "update.recorder.audio.mode", //更新录音格式
            "command://dui.asr.resource.set",//Set ASR Resource
            "command://DUI.Core.ASR.SetResource",
            "dms.asrModel.update",//更新识别模型
            "system.settings.result",//系统上下文的回复
            "skill.settings.result",//技能上下文的回复
            "upload.phrasehints",//短语上传
            "duplex.simulate", //切换单双工模式使能
            "sys.processor.setPolicy", // 全双工半双工模式切换
            "update.vocab", //更新词典
            "asr.enablePunctuation.update", //设置标点
            "asr.UpdateAsrEnableCensor.update", //设置内容审查
            "update.dms.policy",  //选择dms,ldm还是  cdm
            "update.ldm.wkup_words", //离线唤醒词更新
            "oneshot.ctrl", //一次性交互
            "tts.stream.cancel", //tts流式播放取消
            "connection.reload", //连接重载
            "dms.set.drop_audio_when_asr", //是否丢弃音频
            "dms.set.asr_params", //识别参数
            "nlu.output" //nlu输出
    };

    /**
     * start queries NodeEnableChecker with this same name, so changing it changes which enable
     * flag applies to the node.
     */
    @Override
    public String getName() {
        return "dms";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    /**
     * Starts the base node only when NodeEnableChecker reports the node enabled, and otherwise
     * only logs. It returns false in both cases, so the return value does not tell a caller
     * whether the node started.
     */
    @Override
    public synchronized boolean start() {
        boolean isNodeEnabled = NodeEnableChecker.isNodeEnabled(getName());
        if (isNodeEnabled) {
            super.start();
        } else {
            Logger.logInfoObjects(logTag, "dms is disable, do not create node and engine...");
        }

        return false;
    }

    /**
     * Only logs the extra string, at fatal level; an empty or null extra does nothing, and the
     * writer is never used.
     */
    @Override
    public void dump(PrintWriter pw, String extra) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        Logger.logFatalObjects(logTag, "dump extra string: -> ", extra);
    }

    /**
     * Dispatches the three paths in callUrls; any other path falls through and answers an
     * RPCResult that wraps an empty string. setErrorConfig reads params[0] through String.valueOf,
     * so a null argument arrives as the text null and a missing argument throws.
     */
    @Override
    public BusClient.RPCResult onCall(String url, Object... params) throws Exception {
        String ret = "";
        Logger.logDebugObjects(logTag, "onCall url = ", url);
        switch (url) {
            case "/dms/getAsrModel":
                ret = getAsrModel();
                break;
            case "/ldm/setErrorConfig": {
                ret = setErrorConfig(String.valueOf(params[0]));
                break;
            }
            case "/ldm/getErrorConfig": {
                ret = getErrorConfig();
                break;
            }
        }

        return new BusClient.RPCResult(ret);
    }

    /**
     * Runs the base exit first, then unsubscribes exactly the arrays that onJoin subscribed, then
     * releases both engines and the mix manager. The null checks let exit run even when onJoin
     * never built the components.
     */
    @Override
    public void onExit() {
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(subscribeTopics);
            bc.unsubscribeCall(callUrls);
        }
        if (controller != null) {
            controller.release();
        }

        if (mix != null) {
            mix.release();
        }
    }

    /**
     * 创建组件
     */
    @Override
    public void onJoin() {
        // Subscribes the fixed topic and RPC lists before building the components. The PCM input
        // topics and the six mix result topics are not in those lists; DmsSession and MixManager
        // subscribe them later, on demand.
        super.onJoin();
        // 订阅主题
        bc.subscribe(subscribeTopics);
        bc.subscribeCall(callUrls);
        // 创建组件
        createComponents();
    }

    @Override
    public void onMessage(String topic, Object... params) throws Exception {
        // Routes every bus topic by name. Audio topics go to feedPcm with a format fixed by the
        // topic, mix result topics go to MixManager, and the rest go to handlers. Most branches
        // cast params[0] to JSONObject, so publishers must send a JSONObject for them; topics with
        // no case are ignored.
        switch (topic) {
            case "local_recorder.pcm":
            case "local_aec.pcm":
            case "local_vad.pcm":
                // Plain recorder, AEC and VAD PCM all pass a null format; only the opus and sbc
                // recorder topics label their bytes.
                feedPcm((byte[]) params[0], null);
                break;
            case "local_recorder.opus":
                feedPcm((byte[]) params[0], "opus");
                break;
            case "local_recorder.sbc":
                feedPcm((byte[]) params[0], "sbc");
                break;
            case "sys.vad.begin":
                handleVadBegin();
                break;
            case "sys.vad.end":
                handleVadEnd();
                break;
            case "ui.avatar.click":
                handleAvatarClick();
                break;
            case "sys.vad.timeout":
                handleVadTimeout();
                break;
            case "ui.avatar.click_qsg":
                handleClickQsg((JSONObject) params[0]);
                break;
            case "gram.generate.error":
                handleGramGenerateError();
                break;
            case "grammar.vocabChanged":
            case "gram.generate.finish":
            case "local_update.gram":
            case "local_asr.result":
            case "upload.vocab":
            case "update.ldm.wkup_words":
            case "oneshot.ctrl":
                // These grammar, vocabulary and local-recognition topics reach the local engine
                // only while it exists and reports ready; otherwise they are dropped without a
                // log.
                if (controller.isLdmReady()) {
                    controller.ldmDm.sendEvent(topic, (JSONObject) params[0]);
                }
                break;
            case "upload.vocabs":
                // Takes the same readiness check as the case above, but inside dispatchLdmEvent.
                controller.dispatchLdmEvent(topic, (JSONObject) params[0]);
                break;
            case "sys.processor.setPolicy": {
                handleProcessorPolicy((JSONObject) params[0]);
                break;
            }
            case "update.recorder.audio.mode": {
                handleRecorderMode((JSONObject) params[0]);
                break;
            }
            case "dms.asrModel.update": {
                handleAsrModelUpdate((JSONObject) params[0]);
                break;
            }
            case "upload.phrasehints": {
                handlePhrasehints((JSONObject) params[0]);
                break;
            }
            case "duplex.simulate": {
                handleDuplexSimulate((JSONObject) params[0]);
                break;
            }
            case "system.settings": {
                handleSystemSettings((JSONObject) params[0]);
                break;
            }
            case "skill.settings": {
                handleSkillSettings((JSONObject) params[0]);
                break;
            }
            case "dm.context.sync": {
                handleContextSync((JSONObject) params[0]);
                break;
            }
            case "dms.ctrl": {
                handleDmsCtrl((JSONObject) params[0]);
                break;
            }
            case "local_keys.vad.enable": {
                handleVadEnable((JSONObject) params[0]);
                break;
            }
            case "change.auth.type": {
                handleAuthTypeChange();
                break;
            }
            case "command://dui.asr.resource.set":
            case "command://DUI.Core.ASR.SetResource": {
                handleAsrResourceSet((JSONObject) params[0]);
                break;
            }
            case "sys.dialog.start": {
                handleDialogStart();
                break;
            }
            case "sys.dialog.end": {
                handleDialogEnd((JSONObject) params[0]);
                break;
            }
            case "sys.call.state": {
                handleCallState((JSONObject) params[0]);
                break;
            }
            case "pickup.switch": {
                handlePickupSwitch((JSONObject) params[0]);
                break;
            }
            case "sys.network.type": {
                handleNetworkType((JSONObject) params[0]);
                break;
            }
            case "system.settings.result":
                // The reply arrives as any object and is turned into text here; the handler parses
                // it again as JSON.
                String data = String.valueOf(params[0]);
                Logger.logDebugObjects(logTag, StringUtils.builder("[system.settings.result], data = ").append(data).toString());
                handleSystemSettingResult(data);
                break;
            //技能态回复
            case "skill.settings.result": {
                String loc = String.valueOf(params[0]);
                Logger.logDebugObjects(logTag, StringUtils.builder("[skill.settings.result], data = ").append(loc).toString());
                handleSkillSettingResult(loc);
                break;
            }
            case "update.vocab": {
                handleVocabUpdate();
                break;
            }
            case "asr.enablePunctuation.update": {
                handleAsrPunctuationUpdate((JSONObject) params[0]);
                break;
            }
            case "asr.UpdateAsrEnableCensor.update": {
                handleAsrCensorUpdate((JSONObject) params[0]);
                break;
            }
            case "update.dms.policy": {
                handleDmsPolicyUpdate((JSONObject) params[0]);
                break;
            }
            case "dm.output":
            case "asr.speech.result": {
                // These two payloads are reparsed from their string form, while the local-engine
                // topics below are cast straight to JSONObject.
                mix.dispatchMixEvent(topic, JsonUtils.parseObject(params[0].toString()));
                break;
            }
            case "sys.ldm.error":
            case "asr.speech.ldm_result":
            case "dmmix.ldm_feed.finish":
            case "dmmix.ldm_text.error": {
                mix.dispatchMixEvent(topic, (JSONObject) params[0]);
                break;
            }
            case "dms.set.asr_params": {
                handleAsrParams((JSONObject) params[0]);
                break;
            }
            case "tts.stream.cancel":
                handleTtsStreamCancel((JSONObject) params[0]);
                break;
            case "connection.reload":
                handleConnectionReload((JSONObject) params[0]);
                break;
            case "custom.context.sync":
                handleCustomContextSync((JSONObject) params[0]);
                break;
            case "dms.set.drop_audio_when_asr":
                // A missing enable key turns dropping off.
                dropAudioWhenAsr = ((JSONObject) params[0]).optBoolean("enable", false);
                Logger.logDebugObjects(logTag, StringUtils.builder("skip audio ").append(dropAudioWhenAsr).toString());
                break;
            case "sys.wakeup.upload.doa": {
                // Keeps the wake-up angle info for the next speech start; startDms copies it into
                // the request only when ENABLE_UPLOAD_WAKEUP_INFO is on, and handleDialogEnd
                // clears it.
                if (session != null) {
                    session.wakeupInfo = (JSONObject) params[0];
                    String doa = "";
                    if (session.wakeupInfo != null) {
                        doa = session.wakeupInfo.toString();
                    }
                    Logger.logDebugObjects(logTag, StringUtils.concat("current doainfo ", doa));
                }
                break;
            }
            case "nlu.output": {
                handleNluOutput((JSONObject) params[0]);
                break;
            }
        }
    }

    /**
     * 处理TtsStreamCancel事件
     *
     * @param data 事件内容
     */
    private void handleTtsStreamCancel(JSONObject data) {
        // The cancel reaches the cloud engine's onDmResult only when that engine is ready;
        // otherwise it is only logged.
        Logger.logInfoObjects(logTag, "ttsStreamCancel =", data.toString());
        // 将事件分发给cdm的bridge
        if (controller.isCdmReady()) {
            controller.cdmDm.onDmResult(data);
        }
    }

    /**
     * 处理语义理解输出事件
     *
     * @param data 事件内容
     */
    private void handleNluOutput(JSONObject data) {

        // 给ldm的bridge发送请求
        if (controller.isCurrentLdm()) {
            // The NLU output goes to the local engine's onError only while the local engine is the
            // current one; in any other engine state it is dropped.
            controller.ldmDm.onError(data);
        }
    }

    /**
     * 处理识别参数设置事件
     *
     * @param data 事件内容
     */
    private void handleAsrParams(JSONObject data) {
        // updateCdmAsrParams drops the parameters again if the cloud engine is not ready or the
        // data is null, logging a failure.
        Logger.logInfoObjects(logTag, "set asr params ", data.toString());
        if (controller != null) {
            controller.updateCdmAsrParams(data);
        }
    }

    /**
     * 处理识别内容审查开关事件
     *
     * @param data 事件内容
     */
    private void handleAsrCensorUpdate(JSONObject data) {
        Logger.logDebugObjects(logTag, "updateAsrEnablePCensor = ", data);
        // optBoolean with no default reads a missing or non-boolean enable as false, so an empty
        // payload turns censoring off on a ready cloud engine.
        boolean enableCensor = data.optBoolean("enable");
        if (controller.isCdmReady()) {
            Logger.logDebugObjects(logTag, "startDms cdm.updateAsrEnableCensor = ",
                    enableCensor);
            controller.cdmDm.onFlag(enableCensor);
        }
    }

    /**
     * 处理asr标点开关事件
     *
     * @param data 事件内容
     */
    private void handleAsrPunctuationUpdate(JSONObject data) {
        Logger.logDebugObjects(logTag, "updateAsrEnablePunctuation = ", data);
        // 标点符合开关
        boolean enablePunctuation = data.optBoolean("enable");
        // As with censoring, a missing enable reads as false; the flag reaches the cloud engine's
        // setEnabled only when that engine is ready.
        if (controller.isCdmReady()) {
            Logger.logDebugObjects(logTag, "startDms cdm.enablePunctuation = ",
                    enablePunctuation);
            controller.cdmDm.setEnabled(enablePunctuation);
        }
    }

    /**
     * 处理更新dms策略事件
     *
     * @param data 事件内容
     */
    private void handleDmsPolicyUpdate(JSONObject data) {
        Logger.logDebugObjects(logTag, "updateDmsPolicy = ", data);
        // A missing policy reads as 0. Value 3 turns mix on and leaves dmPolicy as it was. Any
        // other value turns mix off, stores the policy for chooseDm and sets dmChanged so the next
        // resetDm chooses again. Example: policy 2 with a ready cloud engine makes the next start
        // request use cdmDm.
        int policy = data.optInt("policy");
        // 策略3为混合模式
        if (policy == 3) {
            mix.enableMix();
        } else {
            mix.disableMix();
            controller.dmPolicy = policy;
            controller.dmChanged = true;
        }
    }

    /**
     * 处理短语上传事件
     *
     * @param data 事件内容
     */
    private void handlePhrasehints(JSONObject data) {
        Logger.logDebugObjects(logTag, "uploadPhrasehints = ", data);
        // Stores the raw data text under the phrasehints key and sends it nowhere here; a missing
        // data key stores an empty string.
        String phrasehints = data.optString("data");
        LocalKeysStore.getInstance().saveKey("/local_keys/dms/phrasehints",
                phrasehints, false);
    }

    /**
     * 处理vad enable事件
     *
     * @param data 事件内容
     */
    private void handleVadEnable(JSONObject data) {
        Logger.logDebugObjects(logTag, "vadEnable = ", data);
        // The enable value stays as text: initInput treats an empty value as a request to read the
        // stored key, and otherwise only the exact text true turns local VAD on.
        String vadEnable = data.optString("enable");
        session.initInput(vadEnable);
    }

    /**
     * 向当前的AI业务引擎喂pcm数据
     *
     * @param pcm
     * @param format 音频格式，null、opus 或 sbc
     */

    private void feedPcm(byte[] pcm, String format) {
        // 拦截所有录音
        if (DebugConfig.DEBUG_DISABLE_DMS_FEED_PCM) {
            return;
        }
        // The checks run in a fixed order: debug switch, drop flag, then busy state. Audio outside
        // a busy dialog is always discarded, so startDms must set busy before input starts to
        // count.
        if (dropAudioWhenAsr) {
            Logger.logSampledDefault(logTag, "drop pcm when waiting native result");
            return;
        }
        if (!state.isBusy()) {
            Logger.logFatalObjects(logTag, "drop pcm when idle");
            return;
        }
        // 喂数据前从闲转忙
        if (session.hungry) {
            // The first accepted buffer after a speech start publishes the ASR-begin event once,
            // because hungry is cleared here and only startDms sets it again.
            Logger.logDebugObjects(logTag, "hungry to full");
            DmsTopicUtil.publishSysAsrBegin(bc);
            session.hungry = false;
        }
        // 全双工半双工模式切换
        if (DuplexModes.isFullDuplex(session.duplexMode) && session.simulateHalfDuplex) {
            // This check comes after the hungry step, so in simulated half duplex the ASR begin is
            // still published although the audio itself is dropped.
            Logger.logDebugObjects(logTag, "now is simulateHalfDuplex, drop pcm...");
            return;
        }
        // A buffer goes to the current engine unless the mix session check blocks it, and is also
        // copied to the local engine while mix is on, so one buffer can reach both. A passing
        // consumeSessionCheck also clears lastSessionId.
        if (controller != null) {
            if (mix.consumeSessionCheck()) {
                controller.feedPcm(pcm, format);
            }
            if (mix.isMixEnabled()) {
                controller.ldmDm.onAudioData(pcm, format);
            }
        } else {
            Logger.logFatalObjects(logTag, "cdmProxy is null, return...");
        }
    }

    /**
     * 处理更新连接配置事件
     *
     * @param data 事件内容
     */
    private void handleConnectionReload(JSONObject data) {
        // The whole payload goes to the cloud engine's sendRequest, and only when that engine is
        // ready.
        Logger.logInfoObjects(logTag, "connectionReload =", data.toString());

        // 将事件分发给cdm的bridge
        if (controller.isCdmReady()) {
            controller.cdmDm.sendRequest(data);
        }
    }

    /**
     * 处理技能态回复
     *
     * @param loc 事件内容
     */
    private void handleSkillSettingResult(String loc) {
        // Malformed JSON lands in the catch and is only printed, so nothing is forwarded and no
        // stop is scheduled.
        try {
            // 转化成json对象
            JSONObject json = new JSONObject(loc);
            Logger.logDebugObjects(logTag, "skillSettingResult state = ", state.getState(),
                    ", data = ", json);

            // 给在线引擎发送一份数据
            if (controller.isCdmActive()) {
                // The reply reaches the cloud engine only while it is the current engine.
                controller.cdmDm.onDmOutput(json);
            }
            // 判断是不是空闲状态
            if (state.isBusy() || state.isWait()) {
                // A busy or waiting dialog keeps its engine; only in idle does this reply schedule
                // a stop, with delay 60 here against 0 for the system settings reply.
                return;
            }
            // 空闲时延时停止引擎
            controller.stopDmWithDelay(60);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Hands the custom context to the cloud engine's onPayload only while the cloud engine is
     * current; otherwise it is only logged.
     */
    private void handleCustomContextSync(JSONObject data) {
        Logger.logDebugObjects(logTag, "customContextSync =", data.toString());
        if (controller.isCdmActive()) {
            controller.cdmDm.onPayload(data);
        }
    }

    /**
     * 更改和对话管理状态
     *
     * @param st 状态
     */
    private void setDmsState(String st) {
        // 判断状态有没有改变
        if (state.matchesState(st)) {
            // A request for the state already held returns here, so the state topic is published
            // only on a real change.
            Logger.logInfoObjects(logTag, "state is not changed, current = ", st);
            return;
        }
        // The stored state is changed before the new state is published on the bus.
        Logger.logDebugObjects(logTag, "state update from ", state.getState(), " to ", st);
        // 设置状态
        state.setState(st);
        // 分发忙闲的时间
        DmsTopicUtil.publishDmsState(bc, st);
    }

    /**
     * 处理生成错误
     */
    private void handleGramGenerateError() {
        // Drops the local engine reference and pins the cloud engine as selectedDm. From then on
        // every isLdmReady check is false and isMixEnabled is false, so local-engine paths and mix
        // stay off until createComponents runs again.
        controller.forceCdmOnGramError();
    }

    /**
     * 处理来电事件
     *
     * @param data 事件内容
     */
    private void handleCallState(JSONObject data) {
        // Only the exact state ringing sets poolNetwork; any other value, a missing one included,
        // clears it. While set, chooseDm picks the local engine unless a policy, selectedDm or the
        // no-network rule decides first.
        String state = data.optString("state");
        if (TextUtils.equals("ringing", state)) {
            session.poolNetwork = true;

        } else {
            session.poolNetwork = false;
        }
    }

    /**
     * 处理切换单双工模式事件
     *
     * @param data 事件内容
     */
    private void handleDuplexSimulate(JSONObject data) {
        // 切换全双工单工
        boolean enable = data.optBoolean("state");
        // A missing state reads as false. While true in full duplex, feedPcm, handleVadBegin and
        // handleVadEnd all return early.
        session.simulateHalfDuplex = enable;
    }

    /**
     * 处理头像点击
     */
    private void handleAvatarClick() {
        // A click ends the utterance only after audio has started flowing and feedPcm has cleared
        // hungry; a click right after a speech start, before any audio, is ignored.
        Logger.logDebugObjects(logTag, "uiAvatarClick IsHungry = ", session.hungry);
        // 不在饥饿状态时结束vad
        if (!session.hungry) {
            handleVadEnd();
        }
    }

    /**
     * 处理更新词典
     */
    private void handleVocabUpdate() {

        // When idle the engine stops at once; otherwise stopPromptly makes the next stopDms ignore
        // its delay and stop with 0.
        if (state.isIdle()) {
            stopDms(0);
        } else {
            session.stopPromptly = true;
        }

    }

    /**
     * 处理Vad开始
     */
    private void handleVadBegin() {
        // In full duplex with simulated half duplex the begin is ignored; otherwise resumeDm is
        // called on the controller, which does nothing while no engine is current.
        Logger.logInfoObjects(logTag, "vadBegin...");

        // 全双工半双工模式切换
        if (DuplexModes.isFullDuplex(session.duplexMode) && session.simulateHalfDuplex) {
            Logger.logDebugObjects(logTag, "vadBegin now is simulateHalfDuplex, drop pcm...");
            return;
        }
        // 继续识别
        controller.resumeDm();
    }

    /**
     * 处理远程ASR使用资源的更新
     *
     * @param data
     */
    private void handleAsrResourceSet(JSONObject data) {
        // Nothing happens when resource is empty. Type forever also saves the resource as the ASR
        // model and sends it to a ready cloud engine; any non-empty resource is then passed to
        // setCdmPolicy, which reaches the cloud engine's onAsrText when ready.
        String type = data.optString("type");
        String resource = data.optString("resource");
        if (!TextUtils.isEmpty(resource)) {
            if (TextUtils.equals(type, "forever")) {
                updateAsrModel(resource);
            }
            controller.setCdmPolicy(resource);
        }
    }

    /**
     * 处理全双工半双工策略变化
     *
     * @param data
     */
    private void handleProcessorPolicy(JSONObject data) {
        // A different policy reruns the whole session init, which reads the duplex mode from
        // PlayerConfig and the stored policy key rather than from this payload, and also redoes
        // pickup, input, ASR model and mix setup.
        String policy = data.optString("policy");
        if (!TextUtils.equals(session.duplexMode, policy)) {
            session.init();
        }
    }

    /**
     * 处理录音模式
     *
     * @param data
     */
    private void handleRecorderMode(JSONObject data) {
        Logger.logDebugObjects(logTag, "setRecorderMode = ", data);
        String recorderMode = data.optString("mode");
        // A repeated mode returns here, so the engine is not restarted for no change.
        if (TextUtils.equals(session.recorderMode, recorderMode)) {
            Logger.logFatalObjects(logTag, "recorderMode is not changed, current = ",
                    recorderMode);
            return;
        }
        // setRecorderMode already reruns initInput; the second call below returns early when the
        // input topic did not change.
        session.setRecorderMode(recorderMode);
        Logger.logDebugObjects(logTag, "setRecorderMode state = ", state.getState());
        // Outside idle, and only with a ready cloud engine, stopDms first goes idle and
        // unsubscribes input, then the cloud engine's onStart runs.
        if (!state.isIdle()) {
            // 先分发,再切换
            if (controller.isCdmReady()) {
                stopDms(0);
                controller.cdmDm.onStart();
            }
        }
        session.initInput(null);
        // The new mode reaches the cloud engine through onRecordId only when that engine is ready.
        controller.setCustomRecorderMode(recorderMode);
    }

    /**
     * 处理技能态变更
     *
     * @param data 事件内容
     */
    private void handleSkillSettings(JSONObject data) {
        // The context manager turns the skill settings into the start request whose requestType,
        // recordId and flags startDms then reads.
        Logger.logDebugObjects(logTag, "skillSetting = ", data);
        // 更新技能态上下文
        JSONObject startReq = bridge.updateSkillContext(data);
        Logger.logDebugObjects(logTag, "skillSetting startReq = ", startReq);

        // 启动对话管理模块
        startDms(startReq);
    }

    /**
     * Handles every start request, whatever its requestType. Example: requestType speech sets
     * busy, subscribes input and sets hungry; then the engine is reset, asr-only is set, the
     * request is fed and the mode published. startReq must not be null; a dms.ctrl start without a
     * data object arrives here as null.
     */
    private void startDms(JSONObject startReq) {
        Logger.logDebugObjects(logTag, "startDms data = ", startReq, ", input = ",
                session.inputTopic);

        // recordId comes from the top level, falling back to data.recordId; only the cinfo path
        // uses it.
        String recordId = startReq.optString("recordId");
        if (TextUtils.isEmpty(recordId)) {
            JSONObject data = startReq.optJSONObject("data");
            if (data != null) {
                recordId = data.optString("recordId");
            }
        }
        Logger.logDebugObjects(logTag, "startDms recordId = ", recordId);

        String requestType = startReq.optString("requestType");
        // resetWss stops the current engine at once, before anything else, and is also passed to
        // resetDm below to force a new engine choice.
        boolean resetWss = startReq.optBoolean("resetWss");
        if (resetWss) {
            controller.stopDmWithDelay(0);
        }
        Logger.logDebugObjects(logTag, "startDms requestType = ", requestType);
        // 判断请求类型
        if (TextUtils.equals(requestType, "speech")) {
            // 进入忙的状态
            setDmsState("busy");
            // 订阅输入数据流
            session.subscribeCurrentInput();
            // 标志是否饿了
            session.hungry = true;
            // 是否上传唤醒数据
            if (PlayerConfig.getInstance().getBooleanConfig("ENABLE_UPLOAD_WAKEUP_INFO")) {
                // Wake-up info is attached only when the config flag is on and a doa message
                // arrived since the last dialog end.
                if (session.wakeupInfo != null) {
                    JsonUtils.putSafely(startReq, "wakeupInfo", session.wakeupInfo);
                }
            }

        } else {

            // Non-speech requests leave the state alone, except unknown types in half duplex,
            // which move to wait.
            if (TextUtils.equals(requestType, "sync")) {
                // sync请求不做额外处理
            } else if (TextUtils.equals(requestType, "cinfo")) {
                // For cinfo the upload result is published first; a ready cloud engine's
                // handleEvent then reports whether its bridge is running, and the value stays true
                // when the cloud engine is not ready.
                bridge.publishUploadResult(recordId);

                JSONObject data = startReq.optJSONObject("data");
                String option = null;
                if (data != null) {
                    option = data.optString("option");
                }
                boolean isBridgeRunning = true;
                if (controller.isCdmReady()) {
                    isBridgeRunning = controller.cdmDm.handleEvent(recordId, startReq);
                }


                Logger.logDebugObjects(logTag, "isBridgeRunning =", isBridgeRunning,
                        ", currentIsCdm =", controller.isCdmActive(),
                        ", currentIsLdm =", controller.isCurrentLdm()
                );
                // A cinfo is dropped here, before any reset or feed, only when the local engine is
                // not current, the bridge reported not running and the option is not syncTts.
                // Example: cloud current, handleEvent false, option empty, so it returns.
                if (!controller.isCurrentLdm()
                        && !isBridgeRunning && !TextUtils.equals(option, "syncTts")) {
                    Logger.logDebugObjects(logTag, "need drop cinfo, return...");
                    return;
                }
            } else {
                // 半双工分发结束事件
                if (DuplexModes.isHalfDuplex(session.duplexMode)) {
                    // Half duplex only; in full duplex these requests keep the current state.
                    setDmsState("wait");
                }
            }

        }
        // 重新创建连接
        controller.resetDm(resetWss);
        // 判断是否只识别
        boolean asrOnly = startReq.optBoolean("asrOnly");
        // A missing asrOnly reads as false, so every start request resets the flag; setAsrOnly
        // applies it to the engine chosen just above.
        controller.setAsrOnly(asrOnly);
        // 全双工下使用ldm且ldm不可用时分发错误
        if (DuplexModes.isFullDuplex(session.duplexMode) && controller.isCurrentLdm()
                && !controller.isLdmRunning()) {
            // Reached when full duplex chose the local engine but it is not running. The error
            // code depends on whether the cloud engine reports muted; either way the request is
            // neither stored nor fed.
            BusBridge cdmDm = controller.cdmDm;
            if (cdmDm != null && cdmDm.isMuted()) {
                Logger.logFatalObjects(logTag, "qsg and cdm is isAuthFailed, error...");
                DmsTopicUtil.publishCdmError(bc, "071319", null);
            } else {
                Logger.logFatalObjects(logTag, "qsg and cdm is nil, error...");
                DmsTopicUtil.publishCdmError(bc, null, null);
            }
            return;
        }
        // Only a non-empty request type is stored, while the module name of the engine chosen by
        // resetDm is stored for every request that gets this far.
        if (!TextUtils.isEmpty(requestType)) {
            LocalKeysStore.getInstance().saveKey(
                    "/local_keys/upload/cdmrequestType", requestType, false);
        }

        LocalKeysStore.getInstance().saveKey(
                "/local_keys/upload/dmmode", controller.getModuleName(), false);

        // 启动mix
        mix.startMix(startReq);

        // In mix mode startMix has already fed this request to the local engine and recorded its
        // sessionId; the current engine gets it too unless the session check finds sessionId equal
        // to lastSessionId.
        if (mix.consumeSessionCheck()) {
            Logger.logDebugObjects(logTag, "startDms json = ", startReq);
            controller.feedJson(startReq);
        }

        // 广播状态变化
        publishDmsMode();

        // In full duplex a start that is not cinfo or sync and did not already set busy forces
        // busy and sends a second, minimal speech request with the same sessionId. Example: a text
        // request feeds the original request, then {requestType: speech, sessionId}. This path
        // neither subscribes input nor sets hungry.
        if (DuplexModes.isFullDuplex(session.duplexMode) && !state.isBusy()
                && !TextUtils.equals(requestType, "cinfo")
                && !TextUtils.equals(requestType, "sync")) {

            setDmsState("busy");
            JSONObject json = base.outline.common.util.StringUtils.of(
                    "requestType", "speech",
                    "sessionId",
                    startReq.optString("sessionId"));
            // 启动上传的json
            Logger.logDebugObjects(logTag, "startDms FullDuplex json = ", json);
            controller.feedJson(json);
        }

    }

    /**
     * 处理系统态变化
     *
     * @param data 事件内容
     */
    private void handleSystemSettings(JSONObject data) {
        // Same flow as skill settings, but the context manager builds the start request from the
        // product context.
        Logger.logDebugObjects(logTag, "systemSetting = ", data);
        // 建立启动对话管理模块的json
        JSONObject startReq = bridge.updateProductContext(data);
        Logger.logDebugObjects(logTag, "systemSetting startReq = ", startReq);
        // 启动对话管理模块
        startDms(startReq);
    }

    /**
     * 处理启动关闭dms事件
     *
     * @param data 事件内容
     */
    private void handleDmsCtrl(JSONObject data) {
        // Only start, stop and pause act; other actions are logged and ignored. start passes data
        // as it is, so a start without a data object reaches startDms as null.
        Logger.logDebugObjects(logTag, "dmsCtrl = ", data);
        // 操作类型
        String action = data.optString("action");
        // 启动数据
        JSONObject startReq = data.optJSONObject("data");
        if (TextUtils.equals(action, "start")) {
            startDms(startReq);

        } else if (TextUtils.equals(action, "stop")) {

            // In full duplex an empty buffer is fed to the current engine before the stop; stopDms
            // then uses delay 60 unless stopPromptly or authTypeChanged forces 0.
            Logger.logDebugObjects(logTag, "dmsCtrl DuplexMode = ", session.duplexMode);

            // 全双工时喂结束数据
            if (DuplexModes.isFullDuplex(session.duplexMode)) {
                sendEmptyPcm();
            }
            // 延时关闭dms
            stopDms(60);

        } else if (TextUtils.equals(action, "pause")) {
            pauseDms();
        }
    }

    /**
     * 处理暂停dms事件
     */
    private void pauseDms() {
        // Goes idle, clears the cloud policy, drops input and resets hungry like stopDms, but
        // calls pauseDm instead of stopping the engine and leaves the stopPromptly and
        // authTypeChanged flags untouched.
        Logger.logDebugObjects(logTag, "onpause input = ", session.inputTopic);
        // 改状态返回闲的状态
        setDmsState("idle");
        controller.setCdmPolicy(null);
        session.unsubscribeCurrentInput();
        session.hungry = false;
        controller.pauseDm();
    }

    /**
     * 切换ASR识别模型
     *
     * @param model 识别模型名称
     */
    private void updateAsrModel(String model) {
        // The model is saved first, so later initAsrModel and getAsrModel calls read it back; it
        // reaches the cloud engine's onTopic only when that engine is ready.
        Logger.logDebugObjects(logTag, "update asr model to ", model);
        LocalKeysStore.getInstance().saveKey("/local_keys/dms/asrModel", model);
        if (controller.isCdmReady()) {
            controller.cdmDm.onTopic(model);
        }
    }

    /**
     * 处理网络状态变换事件
     *
     * @param data 事件内容
     */
    private void handleNetworkType(JSONObject data) {
        Logger.logDebugObjects(logTag, "networkTypeChange = ", data);
        boolean enableLocalDds = PlayerConfig.getInstance().getBooleanConfig("ENABLE_LOCAL_DDS");
        Logger.logDebugObjects(logTag,
                "networkTypeChange enableLocalDds = ", enableLocalDds);
        // With local DDS on, network updates are ignored entirely and the stored network type is
        // never changed here.
        if (enableLocalDds) {
            Logger.logDebugObjects(logTag, "ENABLE_LOCAL_DDS mCurrentNetworkType = ",
                    session.currentNetworkType);
            return;
        }

        // A missing type becomes an empty string, which hasNetworkType treats like no network.
        session.currentNetworkType = data.optString("type");
        Logger.logDebugObjects(logTag, "current network type ", session.currentNetworkType);
        // net none 停止引擎
        if (TextUtils.equals("none", session.currentNetworkType)) {
            // Going offline stops the cloud engine at once only if it is current; in every case
            // dmChanged makes the next resetDm choose again.
            if (controller.isCdmActive()) {
                controller.stopDmWithDelay(0);
            }
        }

        controller.dmChanged = true;
    }

    /**
     * 处理远近场切换
     *
     * @param data 事件内容
     */
    private void handlePickupSwitch(JSONObject data) {
        Logger.logDebugObjects(logTag, "pickupSwitch = ", data, ", currentPickup = ",
                session.pickupMode);

        // An unchanged value returns early; a change reruns initInput, which rereads mic type and
        // VAD settings for the new mode and resubscribes only if the input topic differs.
        String pickup = data.optString("pickup");
        // 原来的比对现在取得进行判断
        if (TextUtils.equals(session.pickupMode, pickup)) {
            Logger.logDebugObjects(logTag, "pickup not changed, skip -> ", pickup);
            return;
        }
        // 更改配置
        session.pickupMode = pickup;
        Logger.logDebugObjects(logTag, "pickupSwitch currentPickup = ", pickup);
        // 重新初始化输入
        session.initInput(null);
    }

    /**
     * 处理vad超时事件
     */
    private void handleVadTimeout() {
        Logger.logDebugObjects(logTag, "vadTimeOut DuplexMode = ", session.duplexMode);

        // Full duplex only moves to wait and keeps the engine and input; half duplex treats the
        // timeout as the end of speech.
        if (DuplexModes.isFullDuplex(session.duplexMode)) {
            setDmsState("wait");
        } else {
            handleVadEnd();
        }
    }

    /**
     * 创建组件
     */
    private void createComponents() {
        // Order matters: DmController's constructor can write session.currentNetworkType, and
        // DmsSession.init calls controller, mix and state, so session, mix and state must exist
        // before the controller, and init must run last.
        session = new DmsSession();
        mix = new MixManager();
        state = new WorkState();
        bridge = new ContextManager(bc);
        controller = new DmController();
        session.init();
    }

    /**
     * 广播当前使用的dm模式
     */
    private void publishDmsMode() {
        // Example: cloud current and the session check passing publishes cdm; local current
        // publishes ldm; no current engine also publishes cdm. mix is published only when the
        // check fails, that is in mix mode with sessionId equal to lastSessionId. A passing check
        // here also clears lastSessionId.
        String mode = controller.isCurrentLdm() ? "ldm" : "cdm";
        String activeMode = controller.isCdmActive() ? "cdm" : mode;
        String currentMode = !mix.consumeSessionCheck() ? "mix" : activeMode;
        SysTopicUtil.publishCurrentDmsMode(bc, currentMode);
    }

    /**
     * 处理识别模型更新
     *
     * @param data 事件内容
     */
    private void handleAsrModelUpdate(JSONObject data) {
        // A missing model key passes an empty string, which is saved and sent like any other name.
        updateAsrModel(data.optString("model"));
    }

    /**
     * 处理全双工按键事件
     *
     * @param data 事件内容
     */
    private void handleClickQsg(JSONObject data) {
        Logger.logDebugObjects(logTag, "clickQsg = ", data, ", DuplexMode = ", session.duplexMode);

        //全双工才处理
        if (!DuplexModes.isFullDuplex(session.duplexMode)) {
            return;
        }
        // 判断行为是press还是release
        String action = data.optString("action");
        Logger.logDebugObjects(logTag, "click_qsg -> action = ", action);
        // press calls pauseDm on the controller, release feeds an empty buffer to the current
        // engine, and any other action does nothing.
        if (TextUtils.equals(action, "press")) {
            controller.pauseDm();
        } else if (TextUtils.equals(action, "release")) {
            sendEmptyPcm();
        }

    }

    /**
     * 发送一个空的录音数据
     */
    private void sendEmptyPcm() {
        // The zero-length buffer goes straight to the current engine, past all of feedPcm's drop,
        // state and mix checks.
        controller.feedPcm(new byte[0], null);
    }

    /**
     * 处理Vad结束
     */
    private void handleVadEnd() {

        Logger.logInfoObjects(logTag, "vadEnd...");

        // 全双工半双工模式切换
        if (DuplexModes.isFullDuplex(session.duplexMode) && session.simulateHalfDuplex) {
            Logger.logDebugObjects(logTag, "vadEnd now is simulateHalfDuplex, drop pcm...");
            return;
        }
        // Only a busy dialog ends here, so a second VAD end after the state moved to wait is
        // dropped.
        if (!state.isBusy()) {
            Logger.logFatalObjects(logTag, "drop vad.end when idle");
            return;
        }

        // 分发asr的结束
        SysTopicUtil.publishSysAsrEnd(bc);
        // 分发结束的状态
        if (DuplexModes.isHalfDuplex(session.duplexMode)) {
            // Half duplex feeds an empty buffer unless the mix session check blocks it, then moves
            // to wait; full duplex stays busy.
            Logger.logDebugObjects(logTag, "asr begin...");
            // 发送空数据
            if (mix.consumeSessionCheck()) {
                sendEmptyPcm();
            }
            // 停止喂数据
            setDmsState("wait");
        }
        // 关闭仅识别
        controller.setAsrOnly(false);
        // After asr-only is cleared the controller's stopDm runs, and in mix mode the local engine
        // is paused and gets its own empty end buffer.
        controller.stopDm();
        mix.finishMixPcm();
    }

    /**
     * 处理对话开始
     */
    private void handleDialogStart() {
        // Subscribes input and rechooses the engine without changing state, so feedPcm still drops
        // audio until a start request sets busy.
        Logger.logDebugObjects(logTag, "dialogStart...");
        // 订阅输入数据流，用于准备识别pcm数据
        session.subscribeCurrentInput();
        // 重新创建连接
        controller.resetDm(true);
        // Clears the drop flag so audio from the new dialog can pass.
        dropAudioWhenAsr = false;

    }

    /**
     * Clears the wake-up info, then stops at once on interrupt or on either of two specific error
     * ids; other reasons leave the engine to a later stop. The end event is forwarded to the local
     * engine whenever it is ready.
     */
    private void handleDialogEnd(JSONObject data) {
        Logger.logDebugObjects(logTag, "dialogEnd data = ", data);
        // 结束原因
        String reason = data.optString("reason");
        // 结束错误码
        String errId = data.optString("errId");
        Logger.logDebugObjects(logTag, "dialogEnd reason = ", reason, ", errId = ", errId);
        session.wakeupInfo = null;

        if (TextUtils.equals(reason, "interrupt")) {
            stopDms(0);
        } else {
            if (TextUtils.equals(reason, "error")) {
                if (TextUtils.equals(errId, "071302")) {
                    Logger.logDebugObjects(logTag, "DM.TIMEOUT");
                    stopDms(0);
                } else if (TextUtils.equals(errId, "071303")) {
                    Logger.logDebugObjects(logTag, "DM.UNREACHABLE");
                    stopDms(0);
                }
            }

        }
        controller.dispatchLdmEvent("sys.dialog.end", data);
    }

    /**
     * Same as the skill settings reply, except that in idle the engine stops with delay 0 instead
     * of 60. A reply that is not JSON is printed and otherwise ignored.
     */
    private void handleSystemSettingResult(String loc) {
        try {
            // 转化成json对象
            JSONObject json = new JSONObject(loc);
            Logger.logDebugObjects(logTag, "systemSettingResult state = ", state.getState(),
                    ", data = ", json);

            // 给在线引擎发送一份数据
            if (controller.isCdmActive()) {
                controller.cdmDm.onDmOutput(json);
            }

            // 判断是不是空闲状态
            if (state.isBusy() || state.isWait()) {
                return;
            }

            // 空闲时立即停止引擎
            controller.stopDmWithDelay(0);

        } catch (Exception e) {
            AIJavaException.printException(e);
        }

    }

    /**
     * 处理上下文同步
     *
     * @param data
     */
    private void handleContextSync(JSONObject data) {
        Logger.logDebugObjects(logTag, "contextSync = ", data);

        // Wraps the payload as a sync request, so startDms keeps the state but still resets the
        // engine, feeds the request and publishes the mode.
        JSONObject startReq = new JSONObject();
        try {
            startReq.put("requestType", "sync");
            startReq.put("data", data);
            startDms(startReq);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

    }

    /**
     * Serves /ldm/setErrorConfig: passes the argument to the local engine's onSkillId and answers
     * OK, or answers an empty string when the local engine is not ready.
     */
    private String setErrorConfig(String skillId) {
        if (controller.isLdmReady()) {
            controller.ldmDm.onSkillId(skillId);
        } else {
            Logger.logFatalObjects(logTag, "setErrorConfig ldm is null, return...");
            return "";
        }
        return "OK";
    }

    /**
     * Serves /ldm/getErrorConfig with the local engine's getSessionId, or an empty string when the
     * local engine is not ready.
     */
    private String getErrorConfig() {

        if (controller.isLdmReady()) {
            return controller.ldmDm.getSessionId();
        } else {
            Logger.logFatalObjects(logTag, "getErrorConfig ldm is null, return...");
            return "";
        }
    }

    /**
     * Acts only while the cloud engine is current: in idle it stops at once, otherwise
     * authTypeChanged makes the next stopDms use delay 0.
     */
    private void handleAuthTypeChange() {

        Logger.logDebugObjects(logTag, "authTypeChange currentIsCdm = ",
                controller.isCdmActive());
        if (controller.isCdmActive()) {
            Logger.logDebugObjects(logTag, "authTypeChange state = ", state.getState());
            if (state.isIdle()) {
                stopDms(0);
            } else {
                session.authTypeChanged = true;
            }
        }

    }

    /**
     * 获取识别模型名
     */
    private String getAsrModel() {

        // Each call reads the stored model and pushes it to a ready cloud engine; if none is
        // stored, the asr/cloud/type value from the config is returned instead and is not pushed.
        String model = session.initAsrModel();
        Logger.logDebugObjects(logTag, "init.asrModel = ", model);
        if (TextUtils.isEmpty(model)) {
            model = ConfigManager.getInstance().getConfigByPath(
                    "asr", "cloud", "type");
            Logger.logInfoObjects(logTag, "config.asrModel = ", model);
        }

        Logger.logDebugObjects(logTag, "getAsrModel = ", model);
        return model;

    }

    /**
     * 停止engine
     */
    private void stopDms(int delay) {

        // Every stop goes idle, clears the cloud policy and unsubscribes input first, then issues
        // one engine stop with the computed delay; stopDmWithDelay also resets the mix session
        // ids.
        Logger.logDebugObjects(logTag, "stopDms delay = ", delay, ", input = ",
                session.inputTopic,
                ", ShouldStopPromptly = ",
                session.stopPromptly,
                ", IsAuthTypeChange = ", session.authTypeChanged);

        // 转成空闲状态
        setDmsState("idle");
        controller.setCdmPolicy(null);
        // 取消输入数据流的订阅
        session.unsubscribeCurrentInput();
        // 饿了的状态复位
        session.hungry = false;
        // Example: stopDms(60) after a vocabulary update finds stopPromptly true, clears it and
        // stops with 0.
        if (session.stopPromptly) {
            session.stopPromptly = false;
            delay = 0;
        }
        // Both one-shot flags are consumed by whichever stop comes next, even when the caller
        // already passed 0.
        if (session.authTypeChanged) {
            session.authTypeChanged = false;
            delay = 0;
        }
        Logger.logDebugObjects(logTag, "stopDms delay = ", delay);
        controller.stopDmWithDelay(delay);
    }

    /**
     * Per-session input and mode settings that the node's handlers read and write directly. It
     * uses the node's bc, mix, controller and state, so it only works after createComponents. init
     * fills duplex mode, pickup, input topic, ASR model and mix settings, in that order.
     */
    private class DmsSession {
        // 使能本地VAD
        public boolean vadEnabled;
        // 拾音距离 近场 远场
        public String pickupMode = "near";
        // 全双工和半双工模式
        public String duplexMode;
        // 录音格式
        public String recorderMode = "PCM";
        // 全双工半双工模拟
        public boolean simulateHalfDuplex = false;
        // 输入主题
        public String inputTopic;
        // 麦克风类型
        public String micType;
        // 识别模型名
        public String asrModelName;
        // 来电状态
        public boolean poolNetwork = false;
        // 远程更新词典
        public boolean stopPromptly = false;
        // 是否饿了
        public boolean hungry = false;
        //切换授权类型
        public boolean authTypeChanged = false;
        //当前网络状态
        public String currentNetworkType;
        //唤醒信息
        public JSONObject wakeupInfo;

        /**
         * Delegates to MixManager.initMix, which reads the DM_MIX settings again.
         */
        private void initMixDuplex() {
            mix.initMix();
        }

        /**
         * Chooses far whenever far pickup is enabled in the global config, whether near is enabled
         * or not; near otherwise, also when the config or its pickup section is missing.
         */
        private void initPickup() {
            Logger.logDebugObjects(logTag, "initPickup...");
            // 全局配置
            GlobalConfig gcfg = ConfigManager.getInstance().getGlobalConfig();
            // 远近场
            GlobalConfig.PickupBean pickupBean = null;
            if (gcfg != null) {
                pickupBean = gcfg.getPickup();
            }
            boolean nearEnable = (pickupBean != null) && pickupBean.getNear() != null && pickupBean.getNear().isEnable();
            boolean farEnable = (pickupBean != null) && pickupBean.getFar() != null && pickupBean.getFar().isEnable();
            Logger.logDebugObjects(logTag, "initPickup nearEnable = ", nearEnable,
                    ", farEnable = ", farEnable);
            if (nearEnable && farEnable) {
                // 远近场都打开以远场为主
                pickupMode = "far";
            } else if (farEnable) {
                pickupMode = "far";
            } else {
                pickupMode = "near";
            }

            Logger.logDebugObjects(logTag, "initPickup : pickup = ", pickupMode);
        }


        /**
         * Reads the stored model, empty when none is stored, and pushes it to a ready cloud engine
         * even when it is empty.
         */
        private String initAsrModel() {
            asrModelName = LocalKeysStore.getInstance().getString("/local_keys/dms/asrModel", "");
            // 设置识别模型
            controller.setCdmAsrModel(asrModelName);
            Logger.logInfoObjects(logTag, "initAsrModel = ", asrModelName);
            return asrModelName;
        }

        /**
         * False for an empty type, for none and for the text null; any other type counts as having
         * a network.
         */
        private boolean hasNetworkType() {
            return !TextUtils.isEmpty(currentNetworkType) && !TextUtils.equals(currentNetworkType,
                    "none") && !TextUtils.equals(currentNetworkType, "null");
        }

        /**
         * Both subscribe and unsubscribe do nothing before a topic is chosen or without a bus
         * client.
         */
        private void subscribeCurrentInput() {
            Logger.logDebugObjects(logTag, "subscribeInput = ", inputTopic);
            if (bc != null && !TextUtils.isEmpty(inputTopic)) {
                bc.subscribe(inputTopic);
            }
        }

        private void unsubscribeCurrentInput() {
            Logger.logDebugObjects(logTag, "unSubscribeInput = ", inputTopic);
            if (bc != null && !TextUtils.isEmpty(inputTopic)) {
                bc.unsubscribe(inputTopic);
            }
        }

        /**
         * A stored processor policy overrides the DUPLEX_MODE config, which defaults to
         * HALF_DUPLEX; the result is passed to each ready engine through setDuplexMode.
         */
        private void initDuplexMode() {
            Logger.logDebugObjects(logTag, "initDuplexMode...");
            // PlayConfig手动配置的全双工
            duplexMode = PlayerConfig.getInstance().getStringConfig("DUPLEX_MODE", "HALF_DUPLEX");
            Logger.logDebugObjects(logTag, "initDuplexMode PlayerConfig.duplexMode = ", duplexMode);
            // 本地存储的策略
            String policy = LocalKeysStore.getInstance().getString("/local_keys/processor/policy");
            Logger.logDebugObjects(logTag, "initDuplexMode localPolicy = ", policy);
            if (!TextUtils.isEmpty(policy)) {
                duplexMode = policy;
            }
            controller.setDuplexMode(duplexMode);
            Logger.logDebugObjects(logTag, "initDuplexMode : mDuplexMode = ", duplexMode);
        }

        /**
         * Duplex mode and pickup must be set before initInput, because input selection reads both.
         */
        private void init() {
            Logger.logDebugObjects(logTag, "init start ...");
            // 全双工半双工策略
            initDuplexMode();
            //远近场
            initPickup();
            //初始化输入
            initInput(null);
            // 设置识别模型
            initAsrModel();
            //初始化混合模式
            initMixDuplex();
            Logger.logDebugObjects(logTag, "init end ...");
        }


        /**
         * Picks the PCM topic: VAD output when VAD is on, the raw recorder for mic type 0, AEC
         * output otherwise, replaced by the sbc or opus recorder topic when RECORDER_MODE is
         * external. Example: far pickup, VAD off, mic type 2, PCM format gives local_aec.pcm. A
         * config missing pickup, VAD or module data returns early and keeps the old topic.
         */
        private void initInput(String vadEnable) {
            Logger.logDebugObjects(logTag, "initInput customVadEnable = ", vadEnable);
            // 全局配置
            GlobalConfig gcfg = ConfigManager.getInstance().getGlobalConfig();
            // 远近场
            GlobalConfig.PickupBean.FarNearBean farNearBean = null;
            if (gcfg != null) {
                farNearBean = gcfg.getFarNearBean(pickupMode);
            }
            if (farNearBean == null || farNearBean.getVad() == null || farNearBean.getModule() == null) {
                Logger.logFatalObjects(logTag, "Never Happened, Invalid Config..");
                return;
            }
            // 获取本地配置策略，初始化麦克类型
            micType = String.valueOf(PlayerConfig.getInstance().getMicTypeWithUserConfig(pickupMode));
            Logger.logDebugObjects(logTag, "getMicTypeWithUserConfig = ", micType);

            // 初始化本地vad使能
            vadEnabled = farNearBean.getVad().isEnable();
            Logger.logDebugObjects(logTag, "GlobalConfig.vadEnable = ", vadEnabled);
            // VAD precedence: the global config first, then the caller's value or else the stored
            // key, where any non-empty value other than true turns it off; full duplex without
            // USE_VAD_IN_FULLDUPLEX forces it off last.
            if (TextUtils.isEmpty(vadEnable)) {
                vadEnable = LocalKeysStore.getInstance().getString("/local_keys/vad/enable");
                Logger.logDebugObjects(logTag, "LocalKeysUtil.customVadEnable = ",
                        vadEnable);
            }
            if (!TextUtils.isEmpty(vadEnable)) {
                vadEnabled = TextUtils.equals(vadEnable, "true");
            }

            Logger.logDebugObjects(logTag, "mIsVadEnable = ", vadEnabled);
            // 全双工不使用vad的逻辑
            if (DuplexModes.isFullDuplex(duplexMode)
                    && !PlayerConfig.getInstance().getBooleanConfig("USE_VAD_IN_FULLDUPLEX")) {
                Logger.logInfoObjects(logTag, "isFullDuplex and not use vad...");
                vadEnabled = false;
            }
            Logger.logDebugObjects(logTag, "initInput : mIsVadEnable = ", vadEnabled);

            // 输入主题
            String input;
            if (vadEnabled) {
                // 本地vad
                input = "local_vad.pcm";
            } else if (TextUtils.equals(micType, "0")) {
                // 麦克类型为0时直接使用录音数据
                input = "local_recorder.pcm";
            } else {
                // 录音AEC录音
                input = "local_aec.pcm";
            }

            Logger.logDebugObjects(logTag, "pcmName = ", input);

            // 外部录音模式
            String recorderMode = PlayerConfig.getInstance().getStringConfig("RECORDER_MODE");
            Logger.logDebugObjects(logTag, "recorderMode = ", recorderMode);
            // In external mode a PCM recorder format keeps the topic chosen above.
            if (!TextUtils.isEmpty(recorderMode)
                    && TextUtils.equals(recorderMode, "external")) {
                if (TextUtils.equals(this.recorderMode, "SBC")) {
                    input = "local_recorder.sbc";
                } else if (TextUtils.equals(this.recorderMode, "OPUS")) {
                    input = "local_recorder.opus";
                }
            }

            Logger.logDebugObjects(logTag, "initInput : input = ", input);
            // 没有变化不需要重新设置
            if (TextUtils.equals(input, inputTopic)) {
                Logger.logInfoObjects(logTag, "input not changed, return...");
                return;
            }
            Logger.logDebugObjects(logTag, "state = ", state.getState());
            // The old topic is always unsubscribed, but the new one is subscribed only while busy
            // or waiting; in idle, startDms or the dialog start subscribes it later.
            unsubscribeCurrentInput();
            inputTopic = input;
            // 忙或等待状态下重新订阅
            if (state.isBusy() || state.isWait()) {
                Logger.logDebugObjects(logTag, "dms busy, resubscribe from ", inputTopic, " to ",
                        input);
                subscribeCurrentInput();
            }
        }

        /**
         * Stores the format and reruns initInput, because the format decides between the sbc, opus
         * and PCM topics.
         */
        private void setRecorderMode(String mode) {
            recorderMode = mode;
            initInput(null);
        }
    }

    /**
     * Owns the cloud and local engine bridges and decides which one is current; all audio,
     * requests and stop commands go to currentDm. dmPolicy and selectedDm force a choice, while
     * dmChanged and resetDm's force flag trigger a new one.
     */
    public class DmController {
        // 引擎策略
        public int dmPolicy;
        // 对话模块变化
        public boolean dmChanged = false;
        // 是否只识别
        public boolean asrOnly = false;
        // 在线引擎
        public BusBridge cdmDm;
        // 离线引擎
        public BusBridge ldmDm;
        // 强制使用的引擎
        public BusBridge selectedDm;
        // 当前使用的引擎
        public BusBridge currentDm;

        /**
         * selectedDm pins the cloud engine when the local one is not ready at construction, which
         * also keeps isMixEnabled false; with ENABLE_LOCAL_DDS and a ready local engine it pins
         * the local engine and marks the network as none.
         */
        public DmController() {
            cdmDm = new CloudDmEngine(bc);
            ldmDm = new LocalDm(bc);
            // 离线引擎没准备好就使用在线引擎
            if (!isLdmReady()) {
                selectedDm = cdmDm;
            }
            boolean enableLocalDds = PlayerConfig.getInstance().getBooleanConfig("ENABLE_LOCAL_DDS");
            Logger.logDebugObjects(logTag, "enableLocalDds = ", enableLocalDds);

            if (enableLocalDds) {
                if (isLdmReady()) {
                    selectedDm = ldmDm;
                    session.currentNetworkType = "none";
                } else {
                    Logger.logWarnObjects(logTag,
                            "Never happening, ENABLE_LOCAL_DDS is true, ldm is nil");
                }
            }
        }

        /**
         * Passes the mode to each ready engine through onStop.
         */
        public void setDuplexMode(String duplexMode) {
            if (isCdmReady()) {
                Logger.logDebugObjects(logTag, "cdm setDuplexMode = ", duplexMode);
                cdmDm.onStop(duplexMode);
            }

            if (isLdmReady()) {
                Logger.logDebugObjects(logTag, "ldm setDuplexMode = ", duplexMode);
                ldmDm.onStop(duplexMode);
            }
        }

        //设置在线引擎录音模式
        public void setCustomRecorderMode(String recorderMode) {
            if (isCdmReady()) {
                Logger.logDebugObjects(logTag, "cdm setCustomRecorderMode = ", recorderMode);
                cdmDm.onRecordId(recorderMode);
            }
        }

        //选择使用那个引擎
        private BusBridge chooseDm() {
            // Priority: policy 1 with a ready local engine, policy 2 with a ready cloud engine,
            // selectedDm, no network with a ready local engine, an incoming call, a cloud engine
            // reporting isRealBack, and finally the local engine. Example: policy 0, no
            // selectedDm, type none, local ready gives ldmDm.
            BusBridge finalDm;
            DmsSession mSession = session;
            Logger.logDebugObjects(logTag, "getDm Policy = ", dmPolicy,
                    ", CurrentNetworkType = ",
                    mSession.currentNetworkType,
                    ", PoolNetword = ", mSession.poolNetwork
            );
            // The local engine is unpaused before every choice, whichever engine wins.
            if (isLdmReady()) {
                ldmDm.setPaused(false);
            }
            // 指定离线引擎
            if (dmPolicy == 1 && isLdmReady()) {
                finalDm = ldmDm;
                // 指定在线引擎
            } else if (dmPolicy == 2 && isCdmReady()) {
                finalDm = cdmDm;
                // 有强制引擎 使用强制引擎
            } else if (selectedDm != null) {
                finalDm = selectedDm;
                // 没有网络
            } else if (!mSession.hasNetworkType() && isLdmReady()) {
                finalDm = ldmDm;
                // 来电时使用离线引擎
            } else if (mSession.poolNetwork) {
                finalDm = ldmDm;
                // 在线引擎可用
            } else if (cdmDm != null && cdmDm.isRealBack()) {
                finalDm = cdmDm;
                // 默认离线引擎
            } else {
                finalDm = ldmDm;
            }
            return finalDm;
        }

        //语法文件更新错误
        private void forceCdmOnGramError() {

            ldmDm = null;
            selectedDm = cdmDm;

            Logger.logDebugObjects(logTag, "gramGenerateError, forceDm = cdm");
        }

        //重置引擎状态
        public void resetDm(boolean force) {

            Logger.logDebugObjects(logTag, "resetDm needReset = ", force,
                    ", mDmChange = ", dmChanged);
            // An engine is rechosen only when none is current, a change was flagged or force is
            // set; dmChanged is cleared either way, and a current cloud engine makes the local
            // engine's stopListening run.
            if (currentDm == null || dmChanged || force) {
                currentDm = chooseDm();
            }

            dmChanged = false;
            if (isCdmActive()) {
                if (ldmDm != null) {
                    ldmDm.stopListening();
                }
            }
            Logger.logDebugObjects(logTag, "resetDm currentDm = ", getModuleName());

        }

        //发送ldm相关数据
        public void dispatchLdmEvent(String topic, JSONObject data) {
            if (isLdmReady()) {
                ldmDm.sendEvent(topic, data);
            }
        }

        //更新asr资源
        public void setCdmPolicy(String topic) {

            // The null passed by stopDms and pauseDms is forwarded too.
            if (isCdmReady()) {
                cdmDm.onAsrText(topic);
            }
        }

        //暂停引擎
        public void pauseDm() {
            // This method and the two below each only forward to one listening method of the
            // current engine, and do nothing while no engine is chosen.
            if (currentDm != null) {
                currentDm.startListening();
            }
        }

        //继续引擎
        public void resumeDm() {
            if (currentDm != null) {
                currentDm.pauseListening();
            }

        }

        //停止引擎
        public void stopDm() {
            if (currentDm != null) {
                currentDm.resumeListening();
            }
        }

        //设置是否只识别
        public void setAsrOnly(boolean asrOnly) {
            Logger.logDebugObjects(logTag, "setAsrOnly = ", asrOnly);
            // The flag is stored even with no current engine but applied only to an engine that
            // exists; resetDm does not apply it again to a newly chosen engine.
            this.asrOnly = asrOnly;
            if (currentDm != null) {
                currentDm.setWidget(asrOnly);
            }
        }


        public void setCdmAsrModel(String topic) {
            if (isCdmReady()) {
                Logger.logDebugObjects(logTag, "cdm setAsrModel = ", topic);
                cdmDm.onTopic(topic);

            }
        }

        //启动或者写入数据
        public void feedJson(JSONObject json) {
            // feedJson, feedPcm and stopDmWithDelay all lock on the controller, so a request,
            // audio and a stop never reach currentDm at the same time.
            synchronized (this) {
                if (currentDm != null) {
                    currentDm.onContext(json);
                }
            }

        }

        //写入pcm
        public void feedPcm(byte[] pcm, String format) {
            synchronized (this) {
                if (currentDm != null) {
                    currentDm.onAudioData(pcm, format);
                }
            }
        }

        //延时停止当前引擎
        public void stopDmWithDelay(int delay) {
            synchronized (this) {
                if (currentDm != null) {
                    currentDm.onConnectState(delay);
                }

                // The mix reset runs even with no current engine, clearing the session ids and
                // restoring accepting for the next dialog.
                mix.resetMix();
            }

        }

        //在线引擎是否准备好
        private boolean isCdmReady() {
            // Readiness is the bridge's isVadEnabled; a bridge set to null by release or a grammar
            // error is never ready.
            return cdmDm != null && cdmDm.isVadEnabled();
        }

        //离线引擎准备是否准备好
        private boolean isLdmReady() {
            return ldmDm != null && ldmDm.isVadEnabled();
        }

        //是否在使用在线引擎
        public boolean isCdmActive() {
            // Both current and ready are required, so a current engine that stops reporting ready
            // counts as neither cloud nor local.
            return currentDm != null && isCdmReady() && currentDm == cdmDm;
        }

        //是否在使用本地引擎
        public boolean isCurrentLdm() {
            return currentDm != null && isLdmReady() && currentDm == ldmDm;
        }

        //当前使用离线引擎时离线引擎是否在运行
        public boolean isLdmRunning() {
            if (isCurrentLdm()) {
                return ldmDm.isPunctuationEnabled();
            }
            return false;
        }

        //获取当前使用引擎名
        public String getModuleName() {
            // Empty when no engine is current; startDms stores this text as the dmmode key.
            String result = "";
            if (currentDm != null) {
                result = currentDm.getTopic();
            }
            Logger.logDebugObjects(logTag, "getModuleName result = ", result);

            return result;
        }

        // release cdm AND ldm
        private void release() {
            // After this every readiness check is false and no engine is current or pinned.
            if (ldmDm != null) {
                ldmDm.release();
                ldmDm = null;
            }

            if (cdmDm != null) {
                cdmDm.release();
                cdmDm = null;
            }
            currentDm = null;
            selectedDm = null;
        }

        //更新在线引擎的识别参数
        private void updateCdmAsrParams(JSONObject json) {
            if (isCdmReady() && json != null) {
                cdmDm.onWidget(json);
            } else {
                Logger.logDebugObjects(logTag, "updateAsrParams failed");
            }
        }
    }


    /**
     * Runs the cloud and local mix: while on, the local engine gets the start request and audio
     * next to the cloud engine. Timers on the shared scheduler run DmMixStartTask or LdmFinishTask
     * after mixTimeout, and dm.output cancels a pending timer. sessionId comes from the latest
     * start, lastSessionId marks a session the local engine has answered, and consumeSessionCheck
     * blocks cloud feeding for that session.
     */
    class MixManager {

        public final DmsNode dmsNode = DmsNode.this;

        public AIScheduleExecutor scheduler = AIScheduleExecutor.getInstance();

        /**
         * The latest local result; a cloud ASR result clears it.
         */
        public JSONObject ldmResult;
        /**
         * Read from DM_MIX_TIMEOUT with a default of 3000; Integer.valueOf throws
         * NumberFormatException on text that is not a number.
         */
        public int mixTimeout;
        public String sessionId;
        public String lastSessionId;

        /**
         * 混合策略开关
         */
        public boolean mixEnabled, accepting = true;

        /**
         * 定时器id
         */
        public Long mixTimerId;


        /**
         * Called at VAD end: in mix mode the local engine is paused and gets an empty end buffer;
         * otherwise a ready local engine is unpaused.
         */
        public void finishMixPcm() {
            if (isMixEnabled()) {
                controller.ldmDm.setPaused(true);
                controller.ldmDm.onAudioData(new byte[0], null);
                Logger.logInfoObjects(logTag, "dm mix svadEnd");
            } else if (controller.isLdmReady()) {
                controller.ldmDm.setPaused(false);
            }
        }

        /**
         * 处理终止消息，取消定时器
         */
        private void cancelMixTimer() {
            // With no pending timer it only clears the id.
            Logger.logDebugObjects(logTag, "kill DM_MIX_timer timer.", mixTimerId);

            if (mixTimerId != null) {
                scheduler.killTimerById(mixTimerId);
            }
            mixTimerId = null;
        }

        public void dispatchMixEvent(String topic, JSONObject data) {

            // Maps the topic to a number, then the number to a handler; a topic with no case maps
            // to -1 and does nothing, and dm.output only cancels the pending timer.
            int type = -1;
            switch (topic) {
                case "dm.output":
                    type = 0;
                    break;
                case "asr.speech.result":
                    type = 1;
                    break;
                case "sys.ldm.error":
                    type = 2;
                    break;
                case "asr.speech.ldm_result":
                    type = 3;
                    break;
                case "dmmix.ldm_feed.finish":
                    type = 4;
                    break;
                case "dmmix.ldm_text.error":
                    type = 5;
                    break;
            }

            switch (type) {
                case 0:
                    cancelMixTimer();
                    break;
                case 1:
                    handleAsrResult(data);
                    break;
                case 2:
                    handleLdmError();
                    break;
                case 3:
                    handleLdmResult(data);
                    break;
                case 4:
                    publishLdmFeedFinish();
                    break;
                case 5:
                    handleLdmRet(data);
                    break;
            }
        }

        /**
         * 处理ldm错误
         */
        private void handleLdmError() {
            // Clearing accepting makes isMixEnabled false for the rest of the dialog; resetMix
            // sets it back.
            accepting = false;
            Logger.logInfoObjects(logTag, "sys.ldm.error", false);
        }

        /**
         * 处理ldm_result
         *
         * @param rst
         */
        private void handleLdmResult(JSONObject rst) {
            Logger.logDebugObjects(logTag, "ldm_result", rst + "");
            // The result is kept in every case, but is published only when the cloud engine is not
            // ready or its isToneEnabled is false.
            ldmResult = rst;
            // 在线引擎可用时直接返回
            if (controller.isCdmReady() && controller.cdmDm.isToneEnabled()) {
                return;
            }

            if (!controller.isLdmReady()) {
                Logger.logWarnObjects(logTag, "Never happening", "ldm_result ldm is nil return");
                return;
            }

            // isAutoStop decides the form: true publishes the result unchanged; false cancels the
            // timer, calls a ready cloud engine's onStart, marks the session answered and
            // publishes the result as final text.
            if (controller.ldmDm.isAutoStop()) {

                Logger.logDebugObjects(logTag,
                        "publish ldm_result with cdm not connect and ldm output error");
                LdmTopicUtil.publishAsrSpeechText(bc, rst);

            } else {
                Logger.logDebugObjects(logTag,
                        "publish ldm_result & ldm.output with cdm not connect and ldm output right");
                if (mixTimerId != null) {
                    Logger.logDebugObjects(logTag,
                            "kill DM_MIX_timer with cdm not connect and ldm output right");
                    scheduler.killTimerById(mixTimerId);
                    mixTimerId = null;
                }
                if (controller.isCdmReady()) {
                    controller.cdmDm.onStart();
                }

                // Recording the session here makes consumeSessionCheck refuse cloud feeds for the
                // same session until resetMix or a new session id.
                lastSessionId = sessionId;
                controller.ldmDm.setPaused(false);
                try {
                    // Example: {var: "abc"} becomes {eof: 1, text: "abc"} before publishing; a
                    // missing var gives an empty text.
                    rst.put("eof", 1);
                    rst.put("text", rst.optString("var"));
                    rst.remove("var");
                    LdmTopicUtil.publishAsrSpeechText(bc, rst);
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }

                controller.ldmDm.onResult(null);
            }
        }

        /**
         * 处理RET
         */
        private void handleLdmRet(JSONObject ret) {

            Logger.logDebugObjects(logTag, "ret from ldm", ret);
            // Only code -1 acts: it stops accepting and cancels any pending timer; other codes are
            // only logged.
            if (TextUtils.equals("-1", ret.optString("code"))) {
                accepting = false;
                if (mixTimerId != null) {
                    scheduler.killTimerById(mixTimerId);
                }
                mixTimerId = null;
            }
        }

        /**
         * 处理asr_result
         */
        private void handleAsrResult(JSONObject res) {
            // Ignored when mix is off, when idle, or when the result came from the local engine
            // itself.
            if (!isMixEnabled()) {
                return;
            }

            if (state.isIdle()) {
                Logger.logDebugObjects(logTag, "throw asr ret with idle");
                return;
            }

            Logger.logDebugObjects(logTag, res, "ldm wait_cdm_asr",
                    controller.ldmDm.isAutoStop());

            if (TextUtils.equals("ldm", res.optString("from"))) {
                return;
            }

            Logger.logDebugObjects(logTag, "reset self.ldm_ret", ldmResult);
            ldmResult = null;
            // When the local engine's isAutoStop is true, the cloud text is rewritten as a text
            // request and fed to it. Example: {text: "hi"} gains requestType text, data hi and
            // cdm_asrret true.
            if (controller.ldmDm.isAutoStop()) {
                try {
                    res.put("requestType", "text");
                    res.put("data", res.optString("text"));
                    res.put("cdm_asrret", "true");
                    Logger.logDebugObjects(logTag, "will feed text to ldm", res);
                    controller.ldmDm.onContext(res);
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }
            }
        }

        /**
         * In mix mode records sessionId, pauses the local engine and feeds it the request; speech,
         * cinfo and sync stop there. Other types schedule DmMixStartTask after mixTimeout only
         * when the same session was already answered. Outside mix, a ready local engine is
         * unpaused.
         */
        public void startMix(JSONObject startReq) {
            if (isMixEnabled()) {
                Logger.logDebugObjects(logTag, "dm mix start with mix enable");
                sessionId = startReq.optString("sessionId");
                String requestType = startReq.optString("requestType");
                Logger.logDebugObjects(logTag, "startDms requestType = ", requestType);
                controller.ldmDm.setPaused(true);
                controller.ldmDm.onContext(startReq);
                if (TextUtils.equals(requestType, "speech")
                        || TextUtils.equals(requestType, "cinfo")
                        || TextUtils.equals(requestType, "sync")) {
                    return;
                }
                int delay = mixTimeout;
                if (!TextUtils.isEmpty(lastSessionId) && TextUtils.equals(
                        lastSessionId, sessionId)) {
                    Logger.logInfoObjects(logTag, "onstart",
                            "will publish ldm output -- ", startReq, " -- to ldm after", delay);
                    cancelMixTimer();
                    mixTimerId = scheduler.schedule(new DmMixStartTask(this), delay);
                }
            } else if (controller.isLdmReady()) {
                controller.ldmDm.setPaused(false);
            }
        }

        private void publishLdmFeedFinish() {

            // Waits mixTimeout before running LdmFinishTask, or 0 when this session was already
            // answered; the new timer id is stored in mixTimerId.
            long delay = mixTimeout;

            if (!TextUtils.isEmpty(lastSessionId) && TextUtils.equals(lastSessionId, sessionId)) {
                delay = 0L;
            }
            Logger.logInfoObjects(logTag, "dmmix.ldm_feed.finish",
                    "will publish ldm output after", delay);
            cancelMixTimer();
            mixTimerId = scheduler.schedule(new LdmFinishTask(this), delay);
        }

        /**
         * 初始化dm mix
         */
        public void initMix() {
            // Both settings are reread on every session init; enableMix runs only when DM_MIX is
            // on, and a false value does not call disableMix.
            mixEnabled = PlayerConfig.getInstance().getBooleanConfig("DM_MIX");
            mixTimeout = Integer.valueOf(
                    PlayerConfig.getInstance().getStringConfig("DM_MIX_TIMEOUT", "3000"));

            Logger.logDebugObjects(logTag, "initDmMix", mixEnabled, "", mixTimeout, "");

            if (mixEnabled) {
                enableMix();
            }
        }

        /**
         * 开启dm mix
         */
        public void enableMix() {
            // Pauses a ready cloud engine and subscribes the six mix result topics that onMessage
            // routes to dispatchMixEvent; disableMix reverses both steps.
            if (controller.isCdmReady()) {
                controller.cdmDm.setPaused(true);
            }
            mixEnabled = true;
            if (bc != null) {
                bc.subscribe("dm.output",
                        "asr.speech.result",
                        "sys.ldm.error",
                        "asr.speech.ldm_result",
                        "dmmix.ldm_feed.finish",
                        "dmmix.ldm_text.error");
            }
        }

        /**
         * 关闭dm mix
         */
        public void disableMix() {
            if (controller.isCdmReady()) {
                controller.cdmDm.setPaused(false);
            }
            mixEnabled = false;
            if (bc != null) {
                bc.unsubscribe("dm.output",
                        "asr.speech.result",
                        "sys.ldm.error",
                        "asr.speech.ldm_result",
                        "dmmix.ldm_feed.finish",
                        "dmmix.ldm_text.error");
            }
        }


        /**
         * 判断是否开启mix且为半双工
         */
        public boolean isMixEnabled() {
            // Mix counts as on only in half duplex, with the flag set, the cloud engine current,
            // no pinned engine and accepting still true; the flag alone is not enough. This
            // sampled log runs on every call, including once per audio buffer through feedPcm.
            Logger.logSampledDefault(Logger.getCallerTag(), logTag,
                    "_mix_enable", "DM_MIX", mixEnabled, "ldm is enable",
                    controller.isLdmReady(), "forcedm", controller.selectedDm == null ? "mForceDm is null " : controller.selectedDm.getTopic(),
                    "current_dialog_ldm_support_mix",
                    accepting, "isHalfDuplex",
                    DuplexModes.isHalfDuplex(session.duplexMode));
            // 打开mix，半双工，当前模式是cdm，并且ldm支持mix，不存在强制引擎
            return DuplexModes.isHalfDuplex(session.duplexMode)
                    && mixEnabled
                    && controller.isCdmActive()
                    && controller.selectedDm == null && accepting;
        }

        /**
         * session校验
         * mix模式下，sessionId与lastSessionId相同时返回false，否则清空lastSessionId并返回true。
         * 未使用mix模式时返回true。
         */
        public boolean consumeSessionCheck() {
            // Example: sessionId s1 and lastSessionId s1 give false and keep lastSessionId;
            // lastSessionId s0 gives true and becomes null, so later checks for s1 also pass.
            boolean canRun = true;
            if (isMixEnabled()) {
                Logger.logSampledDefault(Logger.getCallerTag(), logTag, "isRunInMix session id check", sessionId, mix.lastSessionId);
                if (!TextUtils.isEmpty(lastSessionId) && TextUtils.equals(lastSessionId, sessionId)) {
                    canRun = false;
                }
                if (canRun) {
                    lastSessionId = null;
                }
            }
            return canRun;
        }

        /**
         * Runs on every stopDmWithDelay; the local engine's onConnectState(0) is called only while
         * mix is still on, then accepting and both session ids are reset.
         */
        public void resetMix() {
            if (isMixEnabled()) {
                controller.ldmDm.onConnectState(0);
            }
            accepting = true;
            sessionId = null;
            lastSessionId = null;
        }

        /**
         * 资源释放
         */
        private void release() {
            cancelMixTimer();
            disableMix();
        }
    }
}
