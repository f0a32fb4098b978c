/*
 * Runs local wake-word detection as a bus node and turns engine hits into published wakeup
 * results, DOA events and upload payloads. onJoin subscribes the topics and RPC paths, then
 * initConfig builds InnerConfig from player config and stored local keys, creates the
 * WakeupController and sizes the PCM queues. After that, onMessage routes each topic to word
 * updates, config changes, dialog/VAD handling or feeding recorder PCM to the engine. Engine
 * callbacks reach handleWakeupSuccess through WakeupEventListener and the static accessors; it
 * waits until any required dortador (gender/age) and renrilio results have arrived, then
 * processWakeupResult publishes the result and schedules its upload. The three byte queues each
 * guard themselves with their own static lock, and most handlers assume onJoin has run, because
 * they use config, engine and wordManager without null checks.
 */
package app.wakeup.controller;

import android.text.TextUtils;

import app.dm.local.DdsEventDispatcher;

import com.quavador.dds.libwakeup.bean.WakeupResult;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.config.DebugConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.CompatibleTool;
import app.core.voice.wakeup.controller.WakeupController;
import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.engine.EngineFactory;
import app.prefs.DuplexModes;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.util2.ByteUtils;
import app.wakeup.callback.WakeupCallback2;

/**
 * Node named "local_wakeup"; it owns the engine, the word proxy, the config and the audio caches
 * from onJoin until onExit nulls them.
 */
public class LocalWakeupNode extends BaseNode {
    public static final String TAG = LogTags.withWakeupTag("node");
    /**
     * 已收到的asrpp/vprint结果数
     */
    public int wakeupCount = 0;
    /**
     * renrilio 结果
     */
    public String renrilioResult;
    /**
     * Created in initConfig with busClient; its micType, pickup and supported fields decide
     * whether recorder PCM is subscribed, whether start/stop proceed and how settings are built.
     */
    public WakeupWordProxy wordManager;

    public BusClient busClient;
    /**
     * Rebuilt on every initConfig; almost every handler reads it without a null check, so messages
     * must not arrive before onJoin.
     */
    public InnerConfig config;
    /**
     * Subscribed as a whole in onJoin and unsubscribed in onExit; each entry needs a matching
     * branch in onMessage, and a topic without one falls through silently. "local_recorder.pcm" is
     * also subscribed or unsubscribed on its own by start, stop and pickup.switch, depending on
     * micType.
     */
    public String[] subscribedTopics = new String[]{
            "command://sys.action.update_wakeupword",
            "command://DUI.Core.Wakeup.SetMinorWord",
            "command://sys.action.rename",
            "command://sys.action.update_mainword",
            "command://sys.action.update_cmdword",
            "command://sys.action.update_fixword",
            "command://sys.action.update_quickstart",
            "command://sys.action.setShadowWords",
            "command://sys.action.fdm.setMode",
            "command://sys.action.setDriveDoaManually",
            "command://sys.action.setResBin",
            "command://sys.action.setWakeupChannelMask",
            "command://sys.action.uca.setDoa",
            "command://sys.action.setWakeupWordStatus",

            "sys.action.fixwords",
            "pickup.switch",
            "local_dortador.result",

            "asr.wakeup.ctrl",
            "command://renrilio.start_intent",
            "command://renrilio.stop",
            "sys.renrilio.result",
            "sys.use_renrilio_in_wakeup",
            "sys.renrilio.enable",

            "catch.wakeup_result",
            "local_keys.vad.enable",

            "command://setWakeupSwitch",
            "local.dialog.state",
            "sys.network.type",
            "local_recorder.pcm",
            "sys.renrilio.error",

            "sys.dialog.end",
            "command://setEnableNearWakeup",

            "sys.dialog.start",
            "sys.processor.setPolicy",
            "command://setNearWakeupParams",
            "update.wakeup.router",

            "local_wakeup.start",
            "local_wakeup.stop",
            "sys.dialog.endSkillDm",
            "sys.vad.begin",
            "sys.vad.end",


    };
    /**
     * Served by onCall; a path not matched there still returns an RPCResult holding an empty
     * string.
     */
    public String[] rpcPaths = new String[]{
            "/local_wakeup/getVersion",
            "/local_wakeup/getRenrilioInfo",
            "/local_wakeup/getWakeupWords"
    };
    /**
     * Rolling cache of beamformed (or raw) audio that handleAudioPcm flushes to uploadWakeupData
     * once someone marks it ready.
     */
    public BeamformingQueue beamformingQueue;
    /**
     * Static, so this lock is shared by every node instance, not held per queue.
     */
    public static Object beamformingLock = new Object();
    /**
     * Rolling cache of single-mic PCM used by extractDortadorPcm to cut out the audio of the wake
     * word.
     */
    public DortadorQueue dortadorQueue;
    public static Object dortadorLock = new Object();
    /**
     * Rolling cache of every recorder frame; its limit is maxWkpCacheLen multiplied by the engine
     * mode.
     */
    public WakeupPcmQueue wakeupPcmQueue;
    public static Object wakeupLock = new Object();
    // 唤醒业务类
    public WakeupController engine;
    /**
     * Passed to WakeupController in initConfig, so engine callbacks come back into this node
     * through it.
     */
    public WakeupCallback2 listener = new WakeupEventListener(LocalWakeupNode.this);
    // 查询doa的定时器id
    public long doaTimerId;
    // 状态机
    public WorkState stateMachine;
    /**
     * 唤醒会话识别号
     */
    public String wakeupSessionId;
    /**
     * 最近一次唤醒结果，等待vprint或asrpp结果时使用
     */
    public WakeupResult lastWakeupResult;
    /**
     * 是否已经查询过Doa了,防止重复查询
     */
    public boolean doaQueried;
    /**
     * Created with the node, so DOA state survives initConfig being rerun.
     */
    public DoaHandler doaHandler = new DoaHandler();
    /**
     * 是否处于人机对话中
     */
    public boolean dialogActive = false;
    /**
     * dds日志上报recordid
     */
    public String recordId;

    /**
     * True only for a "major" word while renrilio is enabled and the action is REGISTER, UPDATE or
     * APPEND. Actions are stored upper-cased by setRenrilioAction, so these upper-case comparisons
     * hold, and the empty action left after renrilio.stop never matches.
     */
    private boolean isRegisterMajor(WakeupResult resultBeanReal) {
        boolean registerActionEnabled = false;
        if (TextUtils.equals(resultBeanReal.getType(), "major")) {
            if (config.isRenrilioEnable() && (TextUtils.equals(config.getRenrilioAction(), "REGISTER") ||
                    TextUtils.equals(config.getRenrilioAction(), "UPDATE") ||
                    TextUtils.equals(config.getRenrilioAction(), "APPEND"))) {
                registerActionEnabled = true;
            }
        }
        return registerActionEnabled;
    }

    /**
     * Parses the engine message as JSON. Any non-empty nwtkType is republished as a near-wakeup
     * result whatever its value, and only "neglected" tells the caller to block the wakeup. For
     * example, {"nwtkType":"neglected"} publishes and returns true, {"nwtkType":"selected"}
     * publishes and returns false, and "{}" returns false without publishing. Malformed JSON is
     * logged and treated as not blocking.
     */
    private boolean isNearWakeupBreak(String msg) {
        //配置未开启，不拦截状态
        if (!config.isUseNearWakeup()) {
            return false;
        }
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        //默认为不拦截唤醒状态
        boolean breakWakeup = false;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String nwtkType = jsonObject.optString("nwtkType");
            if (!TextUtils.isEmpty(nwtkType)) {
                //handle nwt result，just publish it.
                WakeupTopicUtil.publishSysNearWakeupResult(busClient, msg);
                if ("neglected".equals(nwtkType)) {
                    //拦截唤醒状态
                    breakWakeup = true;
                    Logger.logFatalObjects(TAG, "now is near_wakeup, bug this device is not be selected...");
                }
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);

        }
        Logger.logFatalObjects(TAG, "break_wakeup = ", breakWakeup);
        return breakWakeup;
    }

    /**
     * 经过矫正过的正确唤醒结果
     */
    private WakeupResult applyRenrilioResult(WakeupResult resultBean, String renrilio) {
        Logger.logDebugObjects(TAG, "wakeup result -> " + resultBean.toString());
        Logger.logDebugObjects(TAG, "renrilio result -> " + renrilio);
        Logger.logDebugObjects(TAG, "renrilio action is : " + config.getRenrilioAction());
        Logger.logDebugObjects(TAG, "use renrilio in wakeup " + config.isUseRenrilioInWakeup());
        if (TextUtils.equals(resultBean.getType(), "major") &&
                TextUtils.equals("TEST", config.getRenrilioAction())) {
            if (config.isUseRenrilioInWakeup()) {
                try {
                    JSONObject jsonObject = new JSONObject(renrilio);
                    // Checked before "result" is read, so an error payload is dropped even when it
                    // carries no result object.
                    if (!TextUtils.isEmpty(jsonObject.optString("errMsg"))) {
                        resultBean = null;
                        Logger.logFatalObjects(TAG, "drop wakeup and renrilio result as renrilio error occurred");
                        return resultBean;
                    }
                    JSONObject renrilioResult = jsonObject.optJSONObject("result");
                    if (TextUtils.equals("others", renrilioResult.optString("register"))) {
                        resultBean = null;
                        Logger.logFatalObjects(TAG, "drop wakeup and renrilio result as renrilio not register");
                        return resultBean;
                    }
                    resultBean.setRenrilio(renrilioResult.toString());
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }
            }
        }
        return resultBean;
    }

    /**
     * 读取本地存储的值，为空时返回默认值
     */
    private String getRemoteValue(String key, Object defaultValue) {
        if (null == busClient) {
            return defaultValue.toString();
        }
        String value = LocalKeysStore.getInstance().getString(key);
        Logger.logDebugObjects(TAG, key + " get value is " + value);

        if (TextUtils.isEmpty(value)) {
            return defaultValue.toString();
        } else {
            return value;
        }

    }

    /**
     * 保存值到本地存储
     */
    private void saveLocalValue(String key, Object value) {
        if (busClient != null) {
            LocalKeysStore.getInstance().saveKey(key, value.toString());
        } else {
            Logger.logWarnObjects(TAG, "BusClient is null, ignore");
        }
    }

    /**
     * Works out the duplex mode and the VAD flag in this order: the player config DUPLEX_MODE
     * (default HALF_DUPLEX), overridden by a non-empty stored policy. Full duplex without
     * USE_VAD_IN_FULLDUPLEX forces VAD off and ignores customVadEnable. Otherwise a non-empty
     * customVadEnable wins, and only the exact text "true" enables VAD ("TRUE" disables it).
     * Without one, the stored key is parsed with Boolean.parseBoolean, defaulting to true.
     */
    private void updateVadPolicy(String customVadEnable) {
        String duplexMode = PlayerConfig.getInstance().getStringConfig("DUPLEX_MODE", "HALF_DUPLEX");
        // process remote duplex mode
        String remotePolicy = getRemoteValue("/local_keys/processor/policy", "");
        if (!TextUtils.isEmpty(remotePolicy)) {
            duplexMode = remotePolicy;
        }
        config.setDuplexMode(duplexMode);
        config.setUseVadInFullDuplex(PlayerConfig.getInstance().getBooleanConfig("USE_VAD_IN_FULLDUPLEX"));
        if (DuplexModes.isFullDuplex(config.getDuplexMode()) && !config.isUseVadInFullDuplex()) {
            config.setVadEnable(false);
            Logger.logDebugObjects(TAG, "disable vad, ignore");
            return;
        }
        boolean enable = true;
        if (!TextUtils.isEmpty(customVadEnable)) {
            enable = TextUtils.equals("true", customVadEnable);
        } else {
            // A stored value such as "yes" parses to false here, so anything other than a
            // case-insensitive "true" disables VAD.
            String remoteEnable = getRemoteValue("/local_keys/vad/enable", true);
            enable = Boolean.parseBoolean(remoteEnable);
        }

        config.setVadEnable(enable);
        Logger.logDebugObjects(TAG, "vad enable -> " + config.isVadEnable());

    }

    /**
     * Clears doaQueried and any pending DOA timer on each speech start. Only for micType 7 with
     * drive mode 3 does it schedule a WakeupRestartTask after QUERY_DOA_TIME milliseconds (default
     * 300). A non-numeric setting makes Integer.parseInt throw out of onMessage.
     */
    private void handleVadBegin() {
        Logger.logDebugObjects(TAG, "vadBegin");
        if (isNotReady()) {
            return;
        }
        doaQueried = false;
        // Killing the old timer first keeps a single DOA timer alive when VAD begins twice in a
        // row.
        stopDoaTimer();
        String queryDoaTime = PlayerConfig.getInstance().getStringConfig("QUERY_DOA_TIME", "300");
        Logger.logDebugObjects(TAG, "queryDoaTime = " + queryDoaTime);
        // 定时查询doa结果
        if (this.wordManager.mHw == 7 && config.getDriveMode() == 3) {
            doaTimerId = busClient.setTimer(new WakeupRestartTask(this), Integer.parseInt(queryDoaTime));
        }
    }

    /**
     * Under the same micType 7 and drive mode 3 combination, if the DOA timer is still pending and
     * doaQueried has not been set through setDoaQueried, it resets the engine and cancels the
     * timer.
     */
    private void handleVadEnd() {
        Logger.logDebugObjects(TAG, "vadEnd");
        if (isNotReady()) {
            return;
        }
        if (this.wordManager.mHw == 7 && config.getDriveMode() == 3) {
            if (null != busClient && 0 != doaTimerId) {
                if (!doaQueried) {
                    Logger.logDebugObjects(TAG, "query doa");
                    engine.reset();
                    stopDoaTimer();
                }
            }
        }
    }


    /**
     * Guards on a zero id so that calling it repeatedly is harmless, and zeroes the id so that
     * handleVadEnd sees no pending timer.
     */
    private void stopDoaTimer() {
        if (null != busClient && 0 != doaTimerId) {
            busClient.killTimer(doaTimerId);
            doaTimerId = 0;
        }
    }

    /**
     * Order matters here. busClient must already be set for WakeupWordProxy, and wordManager must
     * exist before config, because wakeupEnable is copied from wordManager.mIsSupport. The engine
     * is built only after config is filled, because the settings read it. wakeupPcmQueue is sized
     * from engine.getMode(), and updateVadPolicy runs last because it writes into config.
     */
    private void initConfig() {
        stateMachine = new WorkState();
        dortadorQueue = new DortadorQueue();
        wordManager = new WakeupWordProxy(busClient);
        config = new InnerConfig();
        config.setWakeupEnable(wordManager.mIsSupport);
        config.setRenrilioEnable(PlayerConfig.getInstance().getBooleanConfig("RENRILIO_ENABLE"));
        config.setGenderEnable(PlayerConfig.getInstance().getBooleanConfig("USE_GENDER"));
        config.setAgeEnable(PlayerConfig.getInstance().getBooleanConfig("USE_AGE"));
        config.setEmotionEnable(PlayerConfig.getInstance().getBooleanConfig("USE_EMOTION"));
        // A stored local key takes priority; the player config value is only the fallback default.
        config.setUseRenrilioInWakeup(LocalKeysStore.getInstance().getBoolean("/local_keys/renrilio_wakeup/enable",
                PlayerConfig.getInstance().getBooleanConfig("USE_RENRILIO_IN_WAKEUP")));
        config.setEnableMaxVolume(PlayerConfig.getInstance().getBooleanConfig("HIGH_VOLUME_CHECK"));
        config.setWakeupSpaceTime(PlayerConfig.getInstance().getStringConfig("WAUP_SPACE_TIME"));
        config.setUseNearWakeup(LocalKeysStore.getInstance().getBoolean("/local_keys/near_wakeup/enable",
                PlayerConfig.getInstance().getBooleanConfig("USE_NEAR_WAKEUP")));


        String router = PlayerConfig.getInstance().getStringConfig("WAKEUP_ROUTER");

        if (!TextUtils.isEmpty(router)) {
            config.setRouter(router);
        }
        String dortadorCacheLenStr = PlayerConfig.getInstance().getStringConfig("DORTADOR_CACHE_PCM_LENGTH");
        if (!TextUtils.isEmpty(dortadorCacheLenStr)) {
            // A non-numeric DORTADOR_CACHE_PCM_LENGTH throws NumberFormatException here and aborts
            // the rest of initConfig; an empty value keeps the default of 280.
            int cacheLen = Integer.parseInt(dortadorCacheLenStr);
            config.setDortadorCacheLenth(cacheLen);
        }
        config.setDortadorDebug(PlayerConfig.getInstance().getBooleanConfig("DORTADOR_DEBUG"));
        config.setWakeupDebug(PlayerConfig.getInstance().getBooleanConfig("WAKEUP_DEBUG"));

        String wakeupTime = PlayerConfig.getInstance().getStringConfig("UPLOAD_WAKEUP_TIME");
        if (!TextUtils.isEmpty(wakeupTime)) {
            // UPLOAD_WAKEUP_TIME is used directly as a byte limit for both audio caches below.
            config.setMaxWkpCacheLen(Integer.parseInt(wakeupTime));
        }

        Logger.logDebugObjects(TAG, "wakeup innerConfig -> " + config.toString());

        // The engine settings are a snapshot: later changes to config (for example near wakeup)
        // reach the engine only through the matching engine setter calls in onMessage.
        WakeupSettings settings = new WakeupSettings();
        settings.setRecording(config.isUseRenrilioInWakeup());
        settings.setWords(wordManager.getWordBeans());
        settings.setMode(wordManager.mHw);
        settings.setType(wordManager.mPickup);
        settings.setStatus(config.isEnableMaxVolume() ? 1 : 0);
        settings.setMicEnabled(config.isNrEnable());
        settings.setSendingAudio(config.isUseNearWakeup());
        this.engine = new WakeupController(settings, listener);


        // Empties the dortador queue so that a rerun of initConfig does not cut wake-word audio from
        // stale frames.
        DortadorQueue.clearQueue(dortadorQueue, 0);
        if (this.beamformingQueue != null) {
            this.beamformingQueue = null;
        }
        int maxWkpCacheLen = config.getMaxWkpCacheLen();
        this.beamformingQueue = new BeamformingQueue(maxWkpCacheLen);
        if (this.wakeupPcmQueue != null) {
            this.wakeupPcmQueue = null;
        }
        int maxWakeupPcmsize = this.config.getMaxWkpCacheLen();
        int mode = this.engine.getMode();
        // For example, with the default limit of 112000 bytes and an engine mode of 2, the wakeup
        // PCM queue may hold 224000 bytes while the beamforming queue stays at 112000.
        int cacheLen = mode * maxWakeupPcmsize;
        this.wakeupPcmQueue = new WakeupPcmQueue(cacheLen);

        updateVadPolicy(null);
    }

    /**
     * True before onJoin has run initConfig and again after onExit; handlers that check it do
     * nothing in those windows.
     */
    private boolean isNotReady() {
        return null == wordManager || null == engine || null == busClient;
    }

    /**
     * 重置唤醒词
     */
    private void resetWords() {
        // Pushes the proxy's full current word set, so every update branch in onMessage must call
        // this after changing words; otherwise the engine keeps the old list.
        Collection<WordBean> words = wordManager.getWordBeans();
        Logger.logDebugObjects(TAG, "resetWord words = " + words);
        engine.setWakeupWords(words);
    }

    /**
     * Lets DoaHandler publish a quickstart DOA it has been holding back; dialogActive is read
     * elsewhere through isDialogActive.
     */
    private void sendDialogStart() {
        Logger.logDebugObjects(TAG, "sendDialogStart");
        doaHandler.onDialogStart();
        dialogActive = true;
    }

    private void sendDialogEnd() {
        Logger.logDebugObjects(TAG, "sendDialogEnd");
        // Cleared before the readiness check, so the flag is correct even when the node is not
        // ready.
        dialogActive = false;
        if (isNotReady()) {
            return;
        }
        int micType = this.wordManager.mHw;
        // The engine is paused only for micType 7 or 9 while the drive mode is 0; other setups
        // keep listening after the dialog ends.
        if ((micType == 7 || micType == 9) && config.getDriveMode() == 0) {
            engine.pause();
        }
    }

    /**
     * 开始唤醒
     */
    private void handleWakeupStart() {
        if (isNotReady()) {
            return;
        }
        Logger.logDebugObjects(TAG, "onStart...");
        if (this.wordManager.mHw == 0) {
            busClient.subscribe("local_recorder.pcm");
        }
        if (!wordManager.mIsSupport) {
            return;
        }
        if (stateMachine.isBusy()) {
            return;
        }
        updateWakeupState("busy");
        if (null != engine) {
            engine.start(null);
        }
    }

    /**
     * 停止唤醒
     */
    private void handleWakeupStop() {
        if (isNotReady()) {
            return;
        }
        Logger.logDebugObjects(TAG, "onStop...");
        if (this.wordManager.mHw == 0) {
            busClient.unsubscribe("local_recorder.pcm");
        }
        if (!wordManager.mIsSupport) {
            return;
        }
        if (stateMachine.isIdle()) {
            return;
        }
        updateWakeupState("idle");
        if (null != engine) {
            engine.stop(null);
        }
    }

    /**
     * Starts the base node only when NodeEnableChecker allows this node's name; the method returns
     * false on both paths.
     */
    @Override
    public synchronized boolean start() {
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    @Override
    public String getName() {
        return "local_wakeup";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    /**
     * busClient must be assigned before initConfig, because WakeupWordProxy and every publish
     * helper use it; the subscriptions are made before the config exists, so a message arriving in
     * between finds config unset.
     */
    @Override
    public void onJoin() {
        super.onJoin();
        busClient = getBusClient();
        busClient.subscribe(subscribedTopics);
        busClient.subscribeCall(rpcPaths);
        initConfig();
    }


    /**
     * Releases the proxy and engine and then drops the bus client, after which isNotReady returns
     * true and the guarded handlers do nothing.
     */
    @Override
    public void onExit() {
        super.onExit();
        if (null != wordManager) {
            wordManager.release();
            wordManager = null;
        }
        if (null != engine) {
            engine.release();
            engine = null;
        }
        if (busClient != null) {
            busClient.unsubscribe(subscribedTopics);
            busClient.unsubscribeCall(rpcPaths);
            busClient = null;
        }
    }

    /**
     * Most branches cast obj[0] to JSONObject, so a payload of another type throws
     * ClassCastException out of this method. Several branches use engine, config or wordManager
     * without the isNotReady guard, which is why they rely on onJoin having run.
     */
    @Override
    public void onMessage(String topic, Object... obj) throws Exception {
        if ("local_wakeup.start".equals(topic)) {
            handleWakeupStart();
        } else if ("local_wakeup.stop".equals(topic)) {
            handleWakeupStop();
        } else if ("command://setWakeupSwitch".equals(topic)) {
            // A missing "mode" defaults to 1.
            int mode = CompatibleTool.getInt(((JSONObject) obj[0]), "mode", 1);
            engine.setWakeupSwitch(mode);
        } else if ("local.dialog.state".equals(topic)) {
            config.setDialogState(CompatibleTool.optString((JSONObject) obj[0], "state"));
        } else if ("command://sys.action.update_wakeupword".equals(topic)) {
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            // Replaces the word intents and then reloads the engine words; the same
            // update-then-reset pair follows in every word branch below.
            wordManager.updateIntents(data);
            resetWords();
        } else if ("command://sys.action.rename".equals(topic)) {
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            // A rename is handled as an "update" of the MINOR words.
            wordManager.updateWords("update", "MINOR", data);
            resetWords();
        } else if ("command://DUI.Core.Wakeup.SetMinorWord".equals(topic)) {
            // The only word branch that checks obj before using it; it takes the payload's
            // toString as the word data.
            if (null != obj && obj.length > 0) {
                String data = obj[0].toString();
                wordManager.updateWords("update", "MINOR", data);
                resetWords();
            }
        } else if ("command://sys.action.update_mainword".equals(topic)) {
            String type = CompatibleTool.optString(((JSONObject) obj[0]), "type");
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            wordManager.updateWords(type, "MAIN", data);
            resetWords();
        } else if ("command://sys.action.update_cmdword".equals(topic)) {
            String type = CompatibleTool.optString(((JSONObject) obj[0]), "type");
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            wordManager.updateWords(type, "COMMAND", data);
            resetWords();
        } else if ("command://sys.action.update_fixword".equals(topic) || "sys.action.fixwords".equals(topic)) {
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            String type = CompatibleTool.optString(((JSONObject) obj[0]), "type");
            wordManager.updateWords(type, "SHORTCUT", data);
            resetWords();

        } else if ("command://sys.action.update_quickstart".equals(topic)) {
            String data = CompatibleTool.optString(((JSONObject) obj[0]), "wakeupWordData");
            String type = CompatibleTool.optString(((JSONObject) obj[0]), "type");
            wordManager.updateWords(type, "QUICKSTART", data);
            resetWords();
        } else if ("command://sys.action.setShadowWords".equals(topic)) {
            // wakeupEnable comes from wordManager.mIsSupport at init, so shadow words are refused
            // whenever the word set is unsupported.
            if (!config.isWakeupEnable()) {
                Logger.logFatalObjects(TAG, "Not enable wakeup, not support set WakeupWordStatus!");
                return;
            }
            String wordStr = CompatibleTool.toStringSafe(obj[0]);
            wordManager.updateWords("update", "SHADOW", wordStr);
            resetWords();
        } else if ("command://sys.action.fdm.setMode".equals(topic)) {
            // The mode is stored in config, persisted as a local key and sent to the engine. Mode
            // 0 also pauses the engine. The drive mode stored here decides the DOA timer in
            // handleVadBegin/handleVadEnd and the pause in sendDialogEnd.
            int mode = CompatibleTool.getInt((JSONObject) obj[0], "mode", 0);
            config.setDriveMode(mode);
            saveLocalValue("/local_keys/fdm_mode", mode);
            Logger.logDebugObjects(TAG, "setMode : " + mode);
            engine.setDriveMode(mode);
            if (mode == 0) {
                engine.pause();
            }
        } else if ("command://sys.action.setDriveDoaManually".equals(topic)) {
            int doa = CompatibleTool.getInt((JSONObject) obj[0], "doaManually", 0);
            Logger.logDebugObjects(TAG, "SetDriveDoaManually =", doa);
            engine.setDoaManually(doa);
        } else if ("command://sys.action.setResBin".equals(topic)) {
            String sspeBinpath = CompatibleTool.optString((JSONObject) obj[0], "sspeBinPath");
            String wakeupBinpath = CompatibleTool.optString((JSONObject) obj[0], "wakeupBinPath");
            boolean backRowRestrainEnable = CompatibleTool.getBoolean((JSONObject) obj[0], "backRowRestrainEnable", false);
            engine.setResBin(sspeBinpath, wakeupBinpath, backRowRestrainEnable);
        } else if ("command://sys.action.setWakeupChannelMask".equals(topic)) {
            // A missing key defaults to 0, which still passes the check, so the whole payload is
            // forwarded raw; only a negative mask is ignored.
            int value = CompatibleTool.getInt((JSONObject) obj[0], "wakeupChannelMask", 0);
            if (value >= 0) {
                engine.sendRaw(String.valueOf(obj[0]));
            }
        } else if ("command://sys.action.uca.setDoa".equals(topic)) {
            if (!config.isWakeupEnable()) {
                Logger.logFatalObjects(TAG, "Not enable wakeup, not support set doa!");
                return;
            }
            // An empty value is logged but not sent to the engine.
            String doaValue = CompatibleTool.optString((JSONObject) obj[0], "value");
            Logger.logDebugObjects(TAG, "setdoa  :" + doaValue);
            if (!TextUtils.isEmpty(doaValue)) {
                engine.setDoa(doaValue);
            }
        } else if ("pickup.switch".equals(topic)) {

            if (isNotReady()) {
                return;
            }
            String pickup = CompatibleTool.optString((JSONObject) obj[0], "pickup");
            Logger.logInfoObjects(TAG, "PickupSwitch =", pickup);
            // Only a pickup change reported by setPickup triggers the subscription, the word
            // reload and the VAD policy refresh.
            if (wordManager.setPickup(pickup)) {
                if (wordManager.mHw != 0) {
                    busClient.subscribe("local_recorder.pcm");
                }
                resetWords();
                updateVadPolicy(null);

            }
        } else if ("local_dortador.result".equals(topic)) {
            try {
                // An dortador result with no pending wakeup is dropped.
                if (lastWakeupResult == null) {
                    return;
                }
                JSONObject dortadorResult = (JSONObject) obj[0];
                JSONObject genderObject = dortadorResult.optJSONObject("gender");
                // Accepts both nested and flat payloads: {"gender":{"gender":"male"}} and
                // {"gender":"male"} both yield "male", because optJSONObject returns null for a
                // plain string and the top-level object is read instead.
                String gender = (genderObject != null ? genderObject : dortadorResult).optString("gender");

                JSONObject ageObject = dortadorResult.optJSONObject("age");
                String age = (ageObject != null ? ageObject : dortadorResult).optString("age");
                lastWakeupResult.setGender(gender);
                lastWakeupResult.setAge(age);
                // Counts as the dortador half of handleWakeupSuccess's waiting condition.
                handleWakeupSuccess(lastWakeupResult, null, true);
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        } else if ("asr.wakeup.ctrl".equals(topic)) {
            // A missing "enable" defaults to true, which suppresses wakeups during
            // "avatar.listening" in processWakeupResult.
            boolean noWakeupWhenASR = CompatibleTool.getBoolean((JSONObject) obj[0], "enable", true);
            config.setNoWakeupWhenASR(noWakeupWhenASR);
        } else if ("command://sys.action.setWakeupWordStatus".equals(topic)) {
            String wakeupWordType = CompatibleTool.optString((JSONObject) obj[0], "wakeupWordType");
            String status = CompatibleTool.optString((JSONObject) obj[0], "status");
            wordManager.setWakeupWordStatus(wakeupWordType, status);
        } else if ("local_recorder.pcm".equals(topic)) {
            if (isNotReady()) {
                return;
            }
            byte[] whole = (byte[]) obj[0];
            // Every frame is cached here first, even when feeding the engine is switched off
            // below.
            WakeupPcmQueue.enqueue(wakeupPcmQueue, whole);
            // The max-volume state is forwarded only when that check is enabled and a second JSON
            // argument came with the frame.
            if (config.isEnableMaxVolume() && obj.length >= 2) {
                JSONObject json = (JSONObject) obj[1];
                String configJson = CompatibleTool.optString(json, "maxVolumeState");
                engine.setConfigJson(configJson);
            }
            // 不带降噪且单汝的情况下，
            if (wordManager.mHw == 0) {
                if (config.isGenderEnable()) {
                    if (!config.isNrEnable()) {
                        DortadorQueue.enqueue(dortadorQueue, whole);
                    }
                }
            }
            // This debug flag stops only the engine feed; the caches above are still filled.
            if (DebugConfig.DEBUG_DISABLE_WAKEUP_FEED_PCM) {
                return;

            }
            engine.feedAudio(whole);
        } else if ("local_recorder.oggpcm".equals(topic) || "local_recorder.opuspcm".equals(topic)) {
        } else if ("command://renrilio.start_intent".equals(topic)) {
            RenrilioIntent intent = CompatibleTool.toBean(obj[0], RenrilioIntent.class);
            // An intent without an action is ignored entirely, and the dialog is not ended.
            if (null != intent) {
                if (intent.getAction() != null) {
                    // Stored upper-cased by setRenrilioAction, which is the form the TEST and
                    // REGISTER checks compare against.
                    config.setRenrilioAction(intent.getAction());
                    sendDialogEnd();
                }
            }
        } else if ("command://renrilio.stop".equals(topic)) {
            // Clears the action to "", which turns off both the TEST handling and the register
            // checks.
            config.setRenrilioAction((RenrilioIntent.Action) null);
            sendDialogEnd();
        } else if ("sys.renrilio.result".equals(topic)) {
            String renrilioResult = CompatibleTool.toStringSafe(obj[0]);
            if (!TextUtils.isEmpty(renrilioResult)) {
                if (null != lastWakeupResult) {
                    Logger.logDebugObjects(TAG, "renrilioResult: " + renrilioResult);
                    // Counts as the renrilio half of handleWakeupSuccess's waiting condition; an
                    // empty payload or no pending wakeup is ignored.
                    handleWakeupSuccess(lastWakeupResult, renrilioResult, false);
                }
            }
        } else if ("sys.use_renrilio_in_wakeup".equals(topic)) {
            // Updates both the config flag that gates TEST handling and the engine's own setting.
            boolean vpEnable = CompatibleTool.getBoolean((JSONObject) obj[0], "use_renrilio_in_wakeup", false);
            Logger.logDebugObjects(TAG, "renrilio enable  = " + vpEnable);
            config.setUseRenrilioInWakeup(vpEnable);
            engine.setRenrilioEnabled(vpEnable);
        } else if ("sys.renrilio.enable".equals(topic)) {
            boolean vpEnable = CompatibleTool.getBoolean((JSONObject) obj[0], "enable", true);
            // Touches only the engine; config.renrilioEnable, which isRegisterMajor reads, is left
            // unchanged.
            engine.setRenrilioEnable(vpEnable);
        } else if ("sys.renrilio.error".equals(topic)) {
            JSONObject jsonObject = (JSONObject) obj[0];
            // Only errors during the TEST option complete a pending wakeup; the whole error object
            // is passed as the renrilio string so that applyRenrilioResult drops the wakeup on its
            // errMsg.
            if (TextUtils.equals(CompatibleTool.optString(jsonObject, "option"), "TEST")) {
                if (null != lastWakeupResult) {
                    handleWakeupSuccess(lastWakeupResult, CompatibleTool.toStringSafe(obj[0]), false);
                }
            }
        } else if ("sys.dialog.end".equals(topic)) {
            JSONObject reasonObj = (JSONObject) obj[0];
            Logger.logDebugObjects(TAG, "SysDialogEnd reason = ", reasonObj);
            final boolean enableDelayListening = PlayerConfig.getInstance().getBooleanConfig("K_ENABLE_POSITIONING_MODE_UNDER_DELAY_LISTNING");
            // With positioning under delayed listening enabled, a dialog ended through
            // custom.FullDuplex "fullduplex.endDialog" returns early and skips sendDialogEnd, so
            // the engine is not paused.
            if (reasonObj != null && enableDelayListening) {
                JSONObject customJsObj = reasonObj.optJSONObject("custom");
                String fullDuplexValue = customJsObj == null ? null : customJsObj.optString("FullDuplex");
                if (TextUtils.equals(fullDuplexValue, "fullduplex.endDialog")) {
                    Logger.logFatalObjects(TAG, "user stop dialog, need drop...");
                    return;
                }
            }
            sendDialogEnd();
        } else if ("catch.wakeup_result".equals(topic)) {
            boolean isCatchWkrt = CompatibleTool.getBoolean((JSONObject) obj[0], "isCatchWkrt", false);
            // When true, processWakeupResult still publishes to the sys topic but skips the local
            // result, the cost tracker and the event dispatcher.
            config.setDropWkpResult(isCatchWkrt);
        } else if ("local_keys.vad.enable".equals(topic)) {
            String vadEnable = CompatibleTool.optString((JSONObject) obj[0], "enable");
            Logger.logDebugObjects(TAG, "customVadEnable is " + vadEnable);
            // A non-empty "enable" overrides the stored VAD key, unless full duplex has already
            // forced VAD off.
            updateVadPolicy(vadEnable);
        } else if ("sys.processor.setPolicy".equals(topic)) {
            updateVadPolicy(null);
        } else if ("sys.network.type".equals(topic)) {
            engine.onNetworkChange(CompatibleTool.toStringSafe(obj[0]));
        } else if ("command://setEnableNearWakeup".equals(topic)) {
            boolean useNearWakeup = CompatibleTool.getBoolean((JSONObject) obj[0], "enable", false);
            // Sent to the engine first, then stored in config, which decides whether
            // isNearWakeupBreak inspects engine messages.
            engine.setNearWakeup(useNearWakeup);
            config.setUseNearWakeup(useNearWakeup);
        } else if ("command://setNearWakeupParams".equals(topic)) {
            engine.setNearConfig(CompatibleTool.toStringSafe(obj[0]));
        } else if ("sys.dialog.start".equals(topic)) {
            sendDialogStart();
        } else if ("update.wakeup.router".equals(topic)) {
            String router = CompatibleTool.optString((JSONObject) obj[0], "type");
            // An empty type leaves the current router unchanged, because setRouter ignores empty
            // values.
            config.setRouter(router);
        } else if ("sys.dialog.endSkillDm".equals(topic)) {
            boolean enableDelayListening = PlayerConfig.getInstance().getBooleanConfig("K_ENABLE_POSITIONING_MODE_UNDER_DELAY_LISTNING");
            // The inverse of the sys.dialog.end rule: with delayed listening on, ending a skill DM
            // never ends the dialog here.
            if (!enableDelayListening) {
                Logger.logDebugObjects(TAG, "send dialog end !");
                sendDialogEnd();
            }

        } else if ("sys.vad.begin".equals(topic)) {
            handleVadBegin();
        } else if ("sys.vad.end".equals(topic)) {
            handleVadEnd();
        }

    }

    /**
     * Dereferences wordManager and engine directly, so it throws a NullPointerException outside
     * the onJoin–onExit window.
     */
    @Override
    public void dump(PrintWriter writer, String args) {
        writer.println(wordManager.dumpWords());
        writer.println(engine.dumpConfig());
        if (!TextUtils.isEmpty(args)) {
            Logger.logFatalObjects(TAG, "dump extra string: -> " + args);
        }
    }

    @Override
    public BusClient.RPCResult onCall(String path, Object... obj) {
        Logger.logDebugObjects(TAG, "onCall url = " + path);
        // Stays empty for unknown paths, so callers get an empty string rather than an error.
        String res = "";
        switch (path) {
            case "/local_wakeup/getVersion": {
                res = engine.getVersion();
                break;
            }
            case "/local_wakeup/getRenrilioInfo": {
                res = engine.getKernelInfo();
                break;
            }
            case "/local_wakeup/getWakeupWords": {
                // With no word manager, this answers with "[]" instead of failing.
                Collection<WordBean> localWords = wordManager != null ? wordManager.getWordBeans() : null;
                if (localWords == null) {
                    localWords = new ArrayList<>();
                }
                Iterator<WordBean> it = localWords.iterator();
                JSONArray jsonArray = new JSONArray();
                while (it.hasNext()) {
                    WordBean bean = it.next();
                    JSONObject object = new JSONObject();
                    // If one put fails, the partly filled object is still appended, so the array
                    // keeps one entry per word.
                    try {
                        object.put("name", bean.getName());
                        object.put("action", bean.getAction());
                        object.put("dcheck", bean.getDcheck());
                        object.put("greeting", bean.getGreeting());
                        object.put("major", bean.getMajor());
                        object.put("pinyin", bean.getPinyin());
                        object.put("thresh2", bean.getThresh2());
                        object.put("threshold", bean.getThreshold());
                        object.put("type", bean.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(object);
                }
                res = jsonArray.toString();
                break;
            }
            default: {
                break;
            }
        }
        return new BusClient.RPCResult(res);
    }


    /**
     * 发布收音数据并缓存，缓存就绪时上传
     */
    private byte[] handleAudioPcm(byte[] audio, byte[] beam) {
        byte[] data = null;
        if (beam != null) {
            data = beam;
        } else {
            data = audio;
        }

        publishAecPcm(audio, beam);
        BeamformingQueue.enqueue(this.beamformingQueue, data);

        // 信号增强的pcm
        if (beamformingQueue.isReady()) {
            // Clearing the ready flag before merging makes one ready signal produce exactly one
            // upload.
            beamformingQueue.setReady(false);
            int cachedBytes = beamformingQueue.cachedBytes;
            // The range 0 to cachedBytes-1 covers every cached byte; for example, 3 packets of
            // 3200 bytes merge into one 9600-byte array.
            byte[] cache = ByteUtils.mergeRange(BeamformingQueue.getPackets(beamformingQueue), cachedBytes, 0, cachedBytes - 1);
            BeamformingQueue.clearQueue(beamformingQueue, 0);
            uploadWakeupData(lastWakeupResult, cache, false);
        }
        return data;
    }

    /**
     * 发布回采和收音数据
     */
    private void publishAecPcm(byte[] audio, byte[] beam) {
        // An empty primary buffer suppresses publishing, even when beam data is present.
        if (audio.length == 0) {
            return;
        }
        if (beam != null) {
            // When both exist, the beam is sent in the first position and the raw audio second.
            WakeupTopicUtil.publishLocalAecPcm(busClient, beam, audio);
        } else {
            WakeupTopicUtil.publishLocalAecPcm(busClient, audio, null);
        }
    }

    /**
     * 上传唤醒结果及对应的pcm
     */
    private void uploadWakeupData(WakeupResult wakeupResult, byte[] pcmStream, boolean isSingle) {
        if (wakeupResult == null) {
            return;
        }
        try {
            // uploadData
            JSONObject uploadData = new JSONObject();
            // uploadResultDui
            String wakeupResultStr = AIGsonUtil.getInstance().toJson(wakeupResult);
            String duiRstStr = wakeupResultStr;
            // Starts from the Gson form of the result and then adds the tag and recordId, so the
            // output carries every result field plus these two.
            JSONObject uploadResultDui = new JSONObject(duiRstStr);
            uploadData.put("tag", "1");
            if (isSingle) {
                writeWakeupPcm(pcmStream);
            } else {
                uploadData.put("tag", "-1");
            }
            uploadData.put("newcfg", engine.getNewConf());
            uploadData.put("startcfg", engine.getStartConf());

            uploadResultDui.put("tag", "wakeup_input_output");
            uploadResultDui.put("recordId", recordId);
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "input json ", uploadData.toString());
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "output json ", uploadResultDui.toString());
            WakeupTopicUtil.publishUploadWakeup(busClient, uploadData.toString(), uploadResultDui.toString(), pcmStream);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Builds the file-name timestamp with the date and time joined by hyphens, so it can be used
     * directly inside the PCM file names.
     */
    public static String formatTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-sss", Locale.CHINA);
        return df.format(new Date());
    }

    /**
     * Runs only with WAKEUP_DEBUG; it writes one file per call under the wakeup cache path, and a
     * failed write is silently skipped.
     */
    private void writeWakeupPcm(byte[] whole) {
        if (!config.isWakeupDebug()) {
            return;
        }
        String cacheDir = PlayerConfig.getInstance().getCachePath("wakeup/iswakeuppcm");
        String filePath = cacheDir + File.separator + "wakeup-" + formatTimestamp() + ".pcm";
        boolean success = FileIOUtils.writeFileFromBytesByStream(filePath, whole);
        if (success) {
            Logger.logDebugObjects(TAG, "WAKEUP.WRITE_CACHE " + filePath);
        }
    }

    /**
     * processWakeupResult
     */
    private void processWakeupResult(WakeupResult realResult) {
        if (isNotReady()) {
            return;
        }

        WakeupResult applyRealResult = wordManager.applyCustomGreeting(realResult);
        long curTimeMillis = System.currentTimeMillis();
        long lastUploadWkpTime = config.getLastUploadWkpTime();
        long disTime = curTimeMillis - lastUploadWkpTime;
        config.setLastUploadWkpTime(curTimeMillis);

        recordId = EngineFactory.getDdsLiteConvert().getRecordid();

        // Read before the status branch below updates hasPreWkp and realWkp, so the decision uses
        // the previous result's flags.
        boolean real_wkp = config.isHasPreWkp() && config.isRealWakeup();
        if (disTime > 500 || real_wkp) {
            // 短时间内的唤醒不需要重复上传
            config.setUploadWakeupResult(applyRealResult);
            Logger.logDebugObjects(TAG, "upload enable, invoke upload timerTask");
            // Only the latest result is kept in config for OggUploadTask; a second scheduled
            // upload sees whichever result was stored last.
            busClient.setTimer(new OggUploadTask(this), 500L);
        } else {
            Logger.logWarnObjects(TAG, "new wakeup happens within 1000ms, ignore upload");
        }

        // Statuses other than 4, 1 and 2 affect only the upload timing above and are never
        // published.
        if (applyRealResult.getStatus() == 4) {
            config.setHasPreWkp(true);
            config.setRealWakeup(false);
        } else if (applyRealResult.getStatus() == 1 ||
                applyRealResult.getStatus() == 2) {
            config.setRealWakeup(true);
            Logger.logDebugObjects(TAG, "wakeup result -> " + applyRealResult.toString());
            Logger.logDebugObjects(TAG, "wakeup router -> " + config.getRouter());
            Logger.logDebugObjects(TAG, "wakeup DialogState -> " + config.getDialogState());
            // 忽略语音对话倾听中的唤醒行为的回调
            if (config.isNoWakeupWhenASR() && TextUtils.equals(config.getDialogState(), "avatar.listening")) {
                Logger.logWarnObjects(TAG, "skip wkp when listening");
            } else {
                //publish topic to dui.
                String result = AIGsonUtil.getInstance().toJson(applyRealResult);
                WakeupTopicUtil.publishWakeupResult(busClient, result);
                // partner路由下的主唤醒词不再本地发布
                if (!TextUtils.equals(config.getRouter(), "partner") || !TextUtils.equals(applyRealResult.getType(), "major")) {
                    if (config.isDropWkpResult()) {
                        Logger.logWarnObjects(TAG, "drop output with self.isCatchWkrt " + config.isDropWkpResult());
                    } else {
                        Logger.logErrorObjects(TAG, "sendWakeupResult, data =", result);
                        WakeupTopicUtil.publishLocalWakeupResult(busClient, result);
                        CostTimeTracker.getInstance().wakeupTracker.logSendWakeupResult(result);
                        DdsEventDispatcher.notifyTag(result);
                    }
                }
            }
            // 之前有预唤醒，则存储final唤醒事件。
            if (disTime <= 500 && config.isHasPreWkp()) {
                lastWakeupResult = applyRealResult;
            }
        }
    }

    /**
     * 收集唤醒结果、vprint和asrpp结果，条件满足后处理唤醒结果
     */
    private void handleWakeupSuccess(WakeupResult resultBean, String renrilioStr, boolean hasDortadorTrading) {
        Logger.logDebugObjects(TAG, "wakeupSuccess() renrilioStr: " + renrilioStr + " haveDortadorResult: " + hasDortadorTrading);
        int condition = 0;
        // 有asrpp结果
        if (hasDortadorTrading) {
            wakeupCount += 1;
        }
        // 有vprint 结果
        if (renrilioStr != null) {
            wakeupCount += 1;
            // Kept in a field so that a later dortador-triggered call, which passes null, still
            // applies the renrilio result received earlier.
            renrilioResult = renrilioStr;
        }
        if (TextUtils.equals(resultBean.getType(), "major") && config.isGenderEnable()) {
            Logger.logDebugObjects(TAG, "wakeupSuccess() Gender condition +1");
            condition += 1;
        }
        if (config.isUseRenrilioInWakeup() && TextUtils.equals("TEST", config.getRenrilioAction())) {
            condition += 1;
            Logger.logDebugObjects(TAG, "wakeupSuccess() renrilio condition +1");
        }
        if (wakeupCount < condition) {
            Logger.logDebugObjects(TAG, "wakeupSuccess() dortador or renrilio 条件未达到");
            return;
        }
        wakeupCount = 0;
        Logger.logDebugObjects(TAG, "wakeupSuccess() dortador or renrilio 条件达成");
        // 计算唤醒结果
        WakeupResult finalResult = applyRenrilioResult(resultBean, renrilioResult);
        if (finalResult == null) {
            return;
        }
        Logger.logDebugObjects(TAG, "wakeupSuccess() final wakeup result -> " + finalResult.toString());
        // 业务处理唤醒结果
        processWakeupResult(finalResult);

    }

    /**
     * 更新状态
     */
    private void updateWakeupState(String state) {
        try {
            Logger.logDebugObjects(TAG, "state changed " + stateMachine.getState() + " -> " + state);
            stateMachine.setState(state);
            WakeupTopicUtil.publishLocalWakeupState(busClient, state);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }


    /**
     * 截取唤醒词对应的asrpp音频
     */
    private byte[] extractDortadorPcm(WakeupResult realResult) {
        //实际返回的数据长度
        byte[] cache;

        int wordLen = TextUtils.isEmpty(realResult.getWord()) ? 4 : realResult.getWord().length();
        //每个字是32k的大小
        int wordPcmLen = wordLen * 32 * config.getDortadorCacheLenth();
        Logger.logDebugObjects(TAG, "wordPcmLen is " + wordPcmLen);
        Logger.logDebugObjects(TAG, "dortador cacheLen is " + dortadorQueue.cachedBytes);
        int cachedBytes = dortadorQueue.cachedBytes;
        if (wordPcmLen < cachedBytes) {
            int begin = cachedBytes - wordPcmLen;
            int end = cachedBytes - 1;
            cache = ByteUtils.mergeRange(DortadorQueue.getPackets(dortadorQueue), cachedBytes, begin, end);
        } else {
            cache = ByteUtils.mergeRange(DortadorQueue.getPackets(dortadorQueue), cachedBytes, 0, cachedBytes - 1);
        }
        Logger.logDebugObjects(TAG, "dortador data size is " + cache.length);
        // Cleared even in debug mode, so each wakeup extracts only audio cached after the previous
        // extraction.
        DortadorQueue.clearQueue(dortadorQueue, 0);

        if (config.isDortadorDebug()) {
            String pcmDir = PlayerConfig.getInstance().getCachePath("dortador/debug");
            String pcmFilePath = pcmDir + File.separator + "dortador-" + realResult.getWord() + "-" + formatTimestamp() + "-in.pcm";
            boolean success = FileIOUtils.writeFileFromBytesByStream(pcmFilePath, cache);
            if (success) {
                Logger.logDebugObjects(TAG, "dortador pcm cache path is " + pcmFilePath);
            }
        }

        return cache;
    }

    /**
     * Static accessors and setters let code outside this class (such as the event listener and
     * timer tasks) read and change the node's state; each setter returns the value it stored.
     */
    public static WakeupResult getLastWakeupResult(LocalWakeupNode node) {
        return node.lastWakeupResult;
    }

    public static BusClient getBusClientOf(LocalWakeupNode node) {
        return node.busClient;
    }

    public static DortadorQueue getDortadorQueue(LocalWakeupNode node) {
        return node.dortadorQueue;
    }

    public static DoaHandler getDoaHandler(LocalWakeupNode node) {
        return node.doaHandler;
    }

    public static boolean isDialogActive(LocalWakeupNode node) {
        return node.dialogActive;
    }

    public static WakeupPcmQueue getWakeupPcmQueue(LocalWakeupNode node) {
        return node.wakeupPcmQueue;
    }

    public static BeamformingQueue getBeamformingQueue(LocalWakeupNode node) {
        return node.beamformingQueue;
    }

    public static WakeupController getEngine(LocalWakeupNode node) {
        return node.engine;
    }

    public static String getWakeupSessionId(LocalWakeupNode node) {
        return node.wakeupSessionId;
    }

    public static InnerConfig getConfig(LocalWakeupNode node) {
        return node.config;
    }

    public static WakeupWordProxy getWordManager(LocalWakeupNode node) {
        return node.wordManager;
    }

    public static WakeupResult setLastWakeupResult(LocalWakeupNode node, WakeupResult result) {
        node.lastWakeupResult = result;
        return result;
    }

    /**
     * Delegates to the instance method, which empties the dortador queue as a side effect.
     */
    public static byte[] extractDortadorPcm(LocalWakeupNode node, WakeupResult result) {
        return node.extractDortadorPcm(result);
    }

    public static Object getWakeupLock() {
        return wakeupLock;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Entry point for engine callbacks into the result-collection flow of handleWakeupSuccess.
     */
    public static void handleWakeupSuccess(LocalWakeupNode node, WakeupResult result, String renrilioStr, boolean hasDortadorResult) {
        node.handleWakeupSuccess(result, renrilioStr, hasDortadorResult);
    }

    public static Object getBeamformingLock() {
        return beamformingLock;
    }

    public static boolean isRegisterMajor(LocalWakeupNode node, WakeupResult result) {
        return node.isRegisterMajor(result);
    }

    public static byte[] handleAudioPcm(LocalWakeupNode node, byte[] audio, byte[] beam) {
        return node.handleAudioPcm(audio, beam);
    }

    public static String setWakeupSessionId(LocalWakeupNode node, String sessionId) {
        node.wakeupSessionId = sessionId;
        return sessionId;
    }

    public static void uploadWakeupData(LocalWakeupNode node, WakeupResult result, byte[] pcmStream, boolean isSingle) {
        node.uploadWakeupData(result, pcmStream, isSingle);
    }

    public static boolean setDoaQueried(LocalWakeupNode node, boolean queried) {
        node.doaQueried = queried;
        return queried;
    }

    public static Object getDortadorLock() {
        return dortadorLock;
    }

    public static boolean isNearWakeupBreak(LocalWakeupNode node, String msg) {
        return node.isNearWakeupBreak(msg);
    }

    /**
     * Bounded FIFO of PCM packets with a fixed limit of 64000 bytes. Eviction drops one oldest
     * packet only when the total already meets the limit, so the total can exceed it by up to one
     * packet. Example: with 63000 cached, adding 2000 gives 65000, and the next add first removes
     * the oldest packet.
     */
    public static class DortadorQueue {
        public int maxCacheBytes = 64 * 1000;
        public Queue<byte[]> packets = new LinkedList<>();
        public int cachedBytes = 0;

        private void clearQueue(int sessionId) {
            synchronized (dortadorLock) {
                Logger.logDebugObjects(TAG, "clear dortador queue " + sessionId);
                packets.clear();
                cachedBytes = 0;
            }
        }

        public static boolean enqueue(DortadorQueue queue, byte[] packet) {
            return queue.enqueue(packet);
        }

        private boolean enqueue(byte[] packet) {
            synchronized (dortadorLock) {
                if (cachedBytes >= maxCacheBytes) {
                    byte[] data = packets.remove();
                    cachedBytes -= data.length;
                }
                cachedBytes += packet.length;
                return packets.offer(packet);
            }
        }

        public static void clearQueue(DortadorQueue dortadorQueue, int i) {
            dortadorQueue.clearQueue(i);
        }

        /**
         * Returns a copy taken under the lock, so later enqueues do not change the list being
         * merged.
         */
        public static List getPackets(DortadorQueue dortadorQueue) {
            return dortadorQueue.getPackets();
        }

        /**
         * Reads the count without taking the lock.
         */
        public static int getCachedBytesOf(DortadorQueue dortadorQueue) {
            return dortadorQueue.cachedBytes;
        }

        private int getCachedBytes() {
            return cachedBytes;

        }

        private List<byte[]> getPackets() {
            synchronized (dortadorLock) {
                return new ArrayList<>(packets);
            }

        }
    }

    /**
     * The same bounded FIFO as DortadorQueue, with a limit taken from the constructor and a ready
     * flag. clearQueue and handleAudioPcm reset the flag; setReady returns this for chaining.
     */
    public static class BeamformingQueue {
        public int maxCacheBytes = 112 * 1000;
        public Queue<byte[]> packets = new LinkedList<>();
        public int cachedBytes = 0;
        public boolean isReady = false;

        public BeamformingQueue(int max) {
            maxCacheBytes = max;
        }

        private void clearQueue(int i) {
            synchronized (beamformingLock) {
                Logger.logFatalObjects(TAG, "clear beamforming queue " + i);
                packets.clear();
                cachedBytes = 0;
                isReady = false;
            }
        }

        public static List getPackets(BeamformingQueue queue) {
            return queue.getPackets();
        }

        private List<byte[]> getPackets() {
            synchronized (beamformingLock) {
                return new ArrayList<>(packets);
            }

        }

        private int getCachedBytes() {
            return cachedBytes;
        }

        private boolean enqueue(byte[] packet) {
            synchronized (beamformingLock) {
                if (cachedBytes >= maxCacheBytes) {
                    byte[] data = packets.remove();
                    cachedBytes -= data.length;
                }
                cachedBytes += packet.length;
                return packets.offer(packet);
            }
        }

        public static boolean enqueue(BeamformingQueue beamformingQueue, byte[] packet) {
            return beamformingQueue.enqueue(packet);
        }

        public static void clearQueue(BeamformingQueue beamformingQueue, int i) {
            beamformingQueue.clearQueue(i);
        }

        public static int getCachedBytesOf(BeamformingQueue beamformingQueue) {
            return beamformingQueue.cachedBytes;
        }

        public boolean isReady() {
            return isReady;
        }

        public BeamformingQueue setReady(boolean ready) {
            isReady = ready;
            return this;
        }
    }

    /**
     * The same bounded FIFO, guarded by wakeupLock and sized in initConfig as engine mode times
     * maxWkpCacheLen.
     */
    public static class WakeupPcmQueue {
        public int maxCacheBytes = 112 * 1000;
        public Queue<byte[]> packets = new LinkedList<>();
        public int cachedBytes = 0;
        public boolean isReady = false;

        public WakeupPcmQueue(int max) {
            maxCacheBytes = max;
        }

        private void clearQueue(int i) {
            synchronized (wakeupLock) {
                Logger.logDebugObjects(TAG, "clear wkp queue " + i);
                packets.clear();
                cachedBytes = 0;
                isReady = false;
            }
        }

        public static List getPackets(WakeupPcmQueue queue) {
            return queue.getPackets();
        }

        private List<byte[]> getPackets() {
            synchronized (wakeupLock) {
                return new ArrayList<>(packets);
            }

        }

        private int getCachedBytes() {
            return cachedBytes;
        }

        private boolean enqueue(byte[] packet) {
            synchronized (wakeupLock) {
                if (cachedBytes >= maxCacheBytes) {
                    byte[] data = packets.remove();
                    cachedBytes -= data.length;
                }
                cachedBytes += packet.length;
                return packets.offer(packet);
            }
        }

        public static boolean enqueue(WakeupPcmQueue wakeupPcmQueue, byte[] packet) {
            return wakeupPcmQueue.enqueue(packet);
        }

        public static void clearQueue(WakeupPcmQueue wakeupPcmQueue, int i) {
            wakeupPcmQueue.clearQueue(i);
        }

        public static int getCachedBytesOf(WakeupPcmQueue wakeupPcmQueue) {
            return wakeupPcmQueue.cachedBytes;
        }

        public boolean isReady() {
            return isReady;
        }

        public void setReady(boolean ready) {
            isReady = ready;
        }
    }

    /**
     * Mutable settings and wakeup bookkeeping shared by the node's handlers. Most setters return
     * this for chaining, and the fields are also public.
     */
    public static class InnerConfig {
        // Engine config
        public boolean nrEnable = false;
        public boolean genderEnable = false;
        public boolean ageEnable = false;
        public boolean emotionEnable = false;
        public int dortadorCacheLenth = 140 * 2;
        public boolean dortadorDebug = false;

        public boolean vadEnable = true;
        public String duplexMode = "HALF_DUPLEX";
        public boolean useVadInFullDuplex = false;
        public String dialogState;
        public String router = "dialog";
        /**
         * lastWkpTime and lastWkpStatus are not read by any code in this class.
         */
        public long lastWkpTime = 0;
        public int lastWkpStatus = 0;
        public boolean hasPreWkp = false;
        public boolean realWkp = false;
        public int driveMode;
        public boolean wakeupEnable;
        public boolean noWakeupWhenASR = false;

        public boolean dropWkpResult = false;
        public boolean enableMaxVolume = false;
        public boolean wakeupDebug = false;
        public boolean renrilioEnable = false;
        public String renrilioAction = "";
        public boolean useRenrilioInWakeup = false;
        public long lastUploadWkpTime;
        public WakeupResult uploadWakeupResult;
        public int maxWkpCacheLen = 112 * 1000;
        public boolean useLocalPcmServer = false;
        /**
         * Milliseconds; the default 2000 is replaced only by a non-empty WAUP_SPACE_TIME.
         */
        public int wakeupSpaceTime = 2 * 1000;
        public boolean useWakeupIncrement;
        public boolean useNearWakeup;
        /**
         * quickstart类型唤醒时，doa是否等待对话开始后再发布
         */
        public boolean quickStartDoaWaitDialogStart = PlayerConfig.getInstance().getBooleanConfig("QUICK_START_DOA_WAIT_DIALOG_START");

        public static boolean isQuickStartDoaWaitDialogStart(InnerConfig config) {
            return config.quickStartDoaWaitDialogStart;
        }

        public boolean isUseWakeupIncrement() {
            return useWakeupIncrement;
        }

        public void setUseWakeupIncrement(boolean useWakeupIncrement) {
            this.useWakeupIncrement = useWakeupIncrement;
        }

        public boolean isUseNearWakeup() {
            return useNearWakeup;
        }

        public void setUseNearWakeup(boolean useNearWakeup) {
            this.useNearWakeup = useNearWakeup;
        }

        public boolean isUseLocalPcmServer() {
            return useLocalPcmServer;
        }

        public void setUseLocalPcmServer(boolean useLocalPcmServer) {
            this.useLocalPcmServer = useLocalPcmServer;
        }

        public int getWakeupSpaceTime() {
            return wakeupSpaceTime;
        }

        /**
         * An empty value keeps the current interval; a non-numeric one throws
         * NumberFormatException.
         */
        public InnerConfig setWakeupSpaceTime(String wakeupSpaceTime) {
            if (!TextUtils.isEmpty(wakeupSpaceTime)) {
                this.wakeupSpaceTime = Integer.parseInt(wakeupSpaceTime);
            }
            return this;
        }

        public int getMaxWkpCacheLen() {
            return maxWkpCacheLen;
        }

        public InnerConfig setMaxWkpCacheLen(int maxWkpCacheLen) {
            this.maxWkpCacheLen = maxWkpCacheLen;
            return this;
        }

        public long getLastUploadWkpTime() {
            return lastUploadWkpTime;
        }

        public InnerConfig setLastUploadWkpTime(long lastUploadWkpTime) {
            this.lastUploadWkpTime = lastUploadWkpTime;
            return this;
        }

        public WakeupResult getUploadWakeupResult() {
            return uploadWakeupResult;
        }

        public InnerConfig setUploadWakeupResult(WakeupResult uploadWakeupResult) {
            this.uploadWakeupResult = uploadWakeupResult;
            return this;
        }

        public boolean isDropWkpResult() {
            return dropWkpResult;
        }

        public InnerConfig setDropWkpResult(boolean dropWkpResult) {
            this.dropWkpResult = dropWkpResult;
            return this;
        }

        public boolean isEnableMaxVolume() {
            return enableMaxVolume;
        }

        public InnerConfig setEnableMaxVolume(boolean enableMaxVolume) {
            this.enableMaxVolume = enableMaxVolume;
            return this;
        }

        public boolean isWakeupDebug() {
            return wakeupDebug;
        }

        public void setWakeupDebug(boolean wakeupDebug) {
            this.wakeupDebug = wakeupDebug;
        }

        public boolean isWakeupEnable() {
            return wakeupEnable;
        }

        public InnerConfig setWakeupEnable(boolean wakeupEnable) {
            this.wakeupEnable = wakeupEnable;
            return this;
        }

        public boolean isNoWakeupWhenASR() {
            return noWakeupWhenASR;
        }

        public InnerConfig setNoWakeupWhenASR(boolean noWakeupWhenASR) {
            Logger.logDebugObjects(TAG, "setNoWakeupWhenASR", noWakeupWhenASR);
            this.noWakeupWhenASR = noWakeupWhenASR;
            return this;
        }

        public boolean isHasPreWkp() {
            return hasPreWkp;
        }

        public InnerConfig setHasPreWkp(boolean hasPreWkp) {
            this.hasPreWkp = hasPreWkp;
            return this;
        }

        public boolean isRealWakeup() {
            return realWkp;
        }

        public InnerConfig setRealWakeup(boolean wkp) {
            this.realWkp = wkp;
            return this;
        }

        public int getDriveMode() {
            return driveMode;
        }

        public InnerConfig setDriveMode(int driveMode) {
            this.driveMode = driveMode;
            return this;
        }

        public int getLastWkpStatus() {
            return lastWkpStatus;
        }

        public InnerConfig setLastWkpStatus(int lastWkpStatus) {
            this.lastWkpStatus = lastWkpStatus;
            return this;
        }

        public long getLastWkpTime() {
            return lastWkpTime;
        }

        public InnerConfig setLastWkpTime(long lastWkpTime) {
            this.lastWkpTime = lastWkpTime;
            return this;
        }

        public String getRouter() {
            return router;
        }

        /**
         * Ignores empty values, so the router stays "dialog" until a non-empty one is set.
         */
        public void setRouter(String router) {
            if (!TextUtils.isEmpty(router)) {
                this.router = router;
            }
        }

        public String getDialogState() {
            return dialogState;
        }

        public InnerConfig setDialogState(String dialogState) {
            this.dialogState = dialogState;
            return this;
        }

        public String getDuplexMode() {
            return duplexMode;
        }

        public InnerConfig setDuplexMode(String duplexMode) {
            this.duplexMode = duplexMode;
            return this;
        }

        public boolean isUseVadInFullDuplex() {
            return useVadInFullDuplex;
        }

        public InnerConfig setUseVadInFullDuplex(boolean useVadInFullDuplex) {
            this.useVadInFullDuplex = useVadInFullDuplex;
            return this;
        }

        public boolean isDortadorDebug() {
            return dortadorDebug;
        }

        public InnerConfig setDortadorDebug(boolean dortadorDebug) {
            this.dortadorDebug = dortadorDebug;
            return this;
        }

        public int getDortadorCacheLenth() {
            return dortadorCacheLenth;
        }

        public InnerConfig setDortadorCacheLenth(int dortadorCacheLenth) {
            this.dortadorCacheLenth = dortadorCacheLenth;
            return this;
        }

        public boolean isVadEnable() {
            return vadEnable;
        }

        public InnerConfig setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
            return this;
        }

        public String getRenrilioAction() {
            return renrilioAction;
        }

        /**
         * Null maps to "", and any action's value is upper-cased, so all comparisons elsewhere use
         * upper-case names such as "TEST".
         */
        public InnerConfig setRenrilioAction(RenrilioIntent.Action action) {
            if (action == null) {
                this.renrilioAction = "";
            } else {
                this.renrilioAction = action.name().toUpperCase();
            }
            return this;
        }

        public boolean isUseRenrilioInWakeup() {
            return useRenrilioInWakeup;
        }

        public InnerConfig setUseRenrilioInWakeup(boolean useRenrilioInWakeup) {
            this.useRenrilioInWakeup = useRenrilioInWakeup;
            return this;
        }

        public boolean isRenrilioEnable() {
            return renrilioEnable;
        }

        public InnerConfig setRenrilioEnable(boolean renrilioEnable) {
            this.renrilioEnable = renrilioEnable;
            return this;
        }

        public boolean isNrEnable() {
            return nrEnable;
        }

        public InnerConfig setNrEnable(boolean nrEnable) {
            this.nrEnable = nrEnable;
            return this;
        }

        public boolean isGenderEnable() {
            return genderEnable;
        }

        public InnerConfig setGenderEnable(boolean genderEnable) {
            this.genderEnable = genderEnable;
            return this;
        }

        public boolean isAgeEnable() {
            return ageEnable;
        }

        public InnerConfig setAgeEnable(boolean ageEnable) {
            this.ageEnable = ageEnable;
            return this;
        }

        public boolean isEmotionEnable() {
            return emotionEnable;
        }

        public InnerConfig setEmotionEnable(boolean emotionEnable) {
            this.emotionEnable = emotionEnable;
            return this;
        }

        /**
         * Logged in full by initConfig after loading.
         */
        @Override
        public String toString() {
            return "InnerConfig{" +
                    "nrEnable=" + nrEnable +
                    ", genderEnable=" + genderEnable +
                    ", ageEnable=" + ageEnable +
                    ", emotionEnable=" + emotionEnable +
                    ", dortadorCacheLenth=" + dortadorCacheLenth +
                    ", dortadorDebug=" + dortadorDebug +
                    ", vadEnable=" + vadEnable +
                    ", duplexMode='" + duplexMode + '\'' +
                    ", useVadInFullDuplexMode=" + useVadInFullDuplex +
                    ", dialogState='" + dialogState + '\'' +
                    ", router='" + router + '\'' +
                    ", lastWkpTime=" + lastWkpTime +
                    ", lastWkpStatus=" + lastWkpStatus +
                    ", hasPreWkp=" + hasPreWkp +
                    ", isRealWKp=" + realWkp +
                    ", driveMode=" + driveMode +
                    ", wakeupEnable=" + wakeupEnable +
                    ", noWakeupWhenASR=" + noWakeupWhenASR +
                    ", dropWkpResult=" + dropWkpResult +
                    ", enableMaxVolume=" + enableMaxVolume +
                    ", wakeupDebug=" + wakeupDebug +
                    ", renrilioEnable=" + renrilioEnable +
                    ", renrilioAction='" + renrilioAction + '\'' +
                    ", useRenrilioInWakeup=" + useRenrilioInWakeup +
                    ", lastUploadWkpTime=" + lastUploadWkpTime +
                    ", uploadWakeupResult=" + uploadWakeupResult +
                    ", maxWkpCacheLen=" + maxWkpCacheLen +
                    ", useLocalPcmServer=" + useLocalPcmServer +
                    ", wakeupSpaceTime=" + wakeupSpaceTime +
                    ", useWakeupIncrement=" + useWakeupIncrement +
                    ", useNearWakeup=" + useNearWakeup +
                    '}';
        }
    }

    /**
     * 处理唤醒方向(doa)信息
     */
    class DoaHandler {
        public String type;
        public String doa;
        public String wakeupWord;
        public String wakeupType;
        public long timestamp;

        /**
         * Always overwrites the stored DOA fields first, so a held quickstart DOA is replaced by
         * any newer one before the dialog starts.
         */
        void handleDoa(String type, String doa, String wakeupWord, String wakeupType) {
            Logger.logDebugObjects(TAG, "handleDoa type =", type, ", doa =", doa,
                    ", wakeupWord =", wakeupWord, ", wakeupType =", wakeupType);
            this.type = type;
            this.doa = doa;
            this.wakeupWord = wakeupWord;
            this.wakeupType = wakeupType;
            boolean needWaitDialogStart = shouldWaitDialogStart();
            Logger.logDebugObjects(TAG, "needWaitDialogStart =", needWaitDialogStart);
            if (needWaitDialogStart) {
                return;
            }
            publishDoa();

        }

        /**
         * Records the time as a side effect whenever it decides to wait; onDialogStart measures
         * against that time.
         */
        private boolean shouldWaitDialogStart() {
            if (TextUtils.equals(wakeupType, "quickstart") &&
                    config.quickStartDoaWaitDialogStart) {
                timestamp = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        /**
         * Publishes a held quickstart DOA only if the dialog starts within 500 ms. Example: a
         * quickstart at t=1000 and a dialog start at t=1300 gives 300, so it publishes; a dialog
         * start at t=1600 drops it. With timestamp still 0, the gap is huge and nothing is
         * published.
         */
        private void onDialogStart() {
            long disTime = System.currentTimeMillis() - timestamp;
            Logger.logDebugObjects(TAG, "onDialogStart disTime =", disTime);
            // 距离上一次quickstart唤醒小于500ms，发布doa信息
            if (disTime < 500 && config.quickStartDoaWaitDialogStart &&
                    TextUtils.equals(wakeupType, "quickstart")) {
                publishDoa();
            }
        }

        /**
         * 发布doa
         */
        private void publishDoa() {
            Logger.logDebugObjects(TAG, "publishDoa type =", type, ", doa =", doa,
                    ", wakeupWord =", wakeupWord, ", wakeupType =", wakeupType);
            if (Integer.parseInt(type) == 1) {
                DdsEventDispatcher.notifyError(doa);
                WakeupTopicUtil.publishUploadWakeupDoa(busClient, Integer.parseInt(doa), wakeupWord, wakeupType);
                WakeupTopicUtil.publishWakeupDoa(busClient, Integer.parseInt(doa), wakeupWord, wakeupType);
            } else {
                WakeupTopicUtil.publishQueryDoa(busClient, Integer.parseInt(doa), Integer.parseInt(type));
            }
        }


    }
}
