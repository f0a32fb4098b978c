/*
 * Runs an incremental wakeup node on a message bus. On join it subscribes to control and
 * word-update topics, builds the word proxy, the wakeup controller and a bounded PCM queue, then
 * picks the audio topic from the proxy's mic type. Word-update commands change the proxy's word
 * set and push the whole set to the controller, keeping or dropping the audio subscription by the
 * two user switches. Audio messages are queued and fed to the controller, hotword updates are held
 * or forwarded by dialog state, and wakeup results are filtered, published and scheduled for
 * upload on the bus timer. Only the PCM queue guards its state, with the shared static lock.
 */
package app.wakeup.increment;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.audio2.CompatibleTool;
import app.dm.local.DdsEventDispatcher;
import app.engine.EngineFactory;
import app.prefs.DuplexModes;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.prefs.WorkState;
import app.wakeup.callback.WakeupCallback2;
import app.wakeup.controller.LocalWakeupNode;
import app.core.voice.wakeup.controller.WakeupController;
import app.wakeup.controller.WakeupSettings;
import app.wakeup.controller.WakeupWordProxy;

import com.quavador.dds.libwakeup.bean.WakeupResult;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

/**
 * onJoin must run before any message or call is handled, since it sets the bus client, engine,
 * controller, config and queue that every handler dereferences; onExit releases them and sets them
 * back to null.
 */
public class IncrementWakeupNode extends BaseNode {
    public static final String NODE_NAME = LogTags.withIncrementWakeupTag("node");
    /**
     * Word proxy holding the word beans, pickup, mic type and support flag; null before onJoin and
     * after onExit, which is what isEngineReady and isNotReady test.
     */
    public WakeupWordProxy engine;
    /**
     * Receives word sets, control JSON, hotword JSON and audio; built in initEngine with
     * feedCallback as its listener.
     */
    public WakeupController pcmFeeder;
    /**
     * Bus client taken in onJoin; getRemoteValue and setRemoteValue treat null as not joined and
     * skip the key store.
     */
    public BusClient busClient;
    public LocalWakeupNode.InnerConfig config;
    /**
     * Read from RecordHolder on each handled wakeup result and attached to the upload output JSON.
     */
    public String recordId;
    public WakeupPcmQueue pcmQueue;
    /**
     * Last "type" from a control message, overwritten by user and non-user messages alike;
     * handleStop reads it and buildCtrlJson passes it on.
     */
    public String ctrlType;
    /**
     * Both switches start on and change only through USER_SET control messages; a non-user start
     * is ignored while both are off.
     */
    public boolean mUserEnableGlobalWord = true;
    public boolean mUserEnableHotWord = true;
    public HotwordDialogState mHotwordDialog = null;
    /**
     * Static, so every node instance and every queue shares this one lock.
     */
    public static Object LOCK = new Object();
    public WakeupResult lastResult;

    /**
     * Subscribed as one array in onJoin and unsubscribed in onExit; an entry only has an effect if
     * onMessage has a case for it.
     */
    public String[] topics = new String[]{
            "local.dialog.state",
            "pickup.switch",
            "asr.wakeup.ctrl",
            "command://sys.action.update_wakeupword_increment_wakeup",
            "command://sys.action.update_cmdword_increment_wakeup",
            "command://sys.action.update_fixword_increment_wakeup",
            "command://sys.action.update_quickstart_increment_wakeup",
            "command://sys.action.setWakeupWordStatus_increment_wakeup",
            "command://sys.action.clear_word_increment_wakeup",
            "command://sys.action.update_black_word_increment_wakeup",
            "/increment_wakeup/start",
            "command://sys.action.update_hotwords",
            "sys.dialog.end",
            "sys.dialog.start",
            "increment_wakeup.priority.enable",
    };

    public String[] hotwordTopics = new String[]{
            "input/is_hotword",
    };


    /**
     * Each name is also an audio topic handled in onMessage; index 0 is used when the mic type is
     * 0, index 1 for any other mic type.
     */
    public String[] pcmFileNames = new String[]{
            "local_recorder.pcm",
            "local_aec.pcm"};
    public String pcmTopic = pcmFileNames[0];


    /**
     * Keeps the last state passed to publishState so the log can show the old and new state.
     */
    public WorkState pcmRouter = new WorkState();

    public WakeupCallback2 feedCallback = new DynamicWakeupListener(this);

    @Override
    public String getName() {
        return "increment_wakeup";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    private boolean isEngineReady() {
        return engine != null;
    }

    /**
     * Order matters: the proxy must exist before the config reads its support flag, the controller
     * must exist before the queue size is taken from its mode, and configDuplex reads busClient,
     * so onJoin sets the bus client first.
     */
    private void initEngine() {
        Logger.debug(NODE_NAME, "init start...");
        mHotwordDialog = new HotwordDialogState();
        engine = new WakeupWordProxy(busClient, true);
        Logger.debug(NODE_NAME, "init 1");

        /**
         * pcm定制唤醒控制配置
         */
        config = new LocalWakeupNode.InnerConfig();
        // Wakeup is enabled in the config only when the proxy reports support.
        config.setWakeupEnable(engine.mIsSupport);
        config.setWakeupSpaceTime(PlayerConfig.getInstance().getStringConfig("WAUP_SPACE_TIME")); // 唤醒间隔时间
        config.setUseWakeupIncrement(true);
        Logger.debug(NODE_NAME, "init 2");

        // The router keeps the InnerConfig default when the player config value is empty.
        String wakeupRouter = PlayerConfig.getInstance().getStringConfig("WAKEUP_ROUTER");
        if (!TextUtils.isEmpty(wakeupRouter)) {
            config.setRouter(wakeupRouter);
        }
        Logger.debug(NODE_NAME, "init 3");
        config.setWakeupDebug(PlayerConfig.getInstance().getBooleanConfig("WAKEUP_DEBUG"));
        String wakeupTime = PlayerConfig.getInstance().getStringConfig("UPLOAD_WAKEUP_TIME");
        // A non-numeric value makes Integer.parseInt throw, which aborts initEngine and therefore
        // onJoin.
        if (!TextUtils.isEmpty(wakeupTime)) {
            config.setMaxWkpCacheLen(Integer.parseInt(wakeupTime));
        }

        Logger.debug(NODE_NAME, "wakeup innerConfig -> ", config.toString());

        WakeupSettings settings = new WakeupSettings();
        settings.setRecording(config.isUseRenrilioInWakeup());
        settings.setWords(engine.getWordBeans());
        Logger.debug(NODE_NAME, "init 4");
        settings.setMode(engine.mHw);
        settings.setType(engine.mPickup);
        // Status 1 when max volume is enabled in the config, otherwise 0.
        settings.setStatus(config.isEnableMaxVolume() ? 1 : 0);
        Logger.debug(NODE_NAME, "init 5");
        settings.setMicEnabled(config.isNrEnable());
        settings.setSendingAudio(config.isUseNearWakeup());
        settings.setRenrilioMode(true);
        Logger.debug(NODE_NAME, "init 6");
        pcmFeeder = new WakeupController(settings, feedCallback);
        Logger.debug(NODE_NAME, "init 7");
        if (pcmQueue != null) {
            pcmQueue = null;
        }
        Logger.debug(NODE_NAME, "init 8");
        int wkpCacheTime = config.getMaxWkpCacheLen();// 缓存的时长
        // Queue capacity in bytes is mode times cache length, e.g. mode 32 and length 3000 give
        // 96000, replacing the queue's 56 * 2000 default.
        int maxQueueBytes = pcmFeeder.getMode() * wkpCacheTime;

        pcmQueue = new WakeupPcmQueue(maxQueueBytes);
        Logger.debug(NODE_NAME, "init 9");
        // Passing null makes configDuplex take the VAD setting from the remote key store.
        configDuplex(null);
        Logger.debug(NODE_NAME, "init end...");
    }

    private boolean isNotReady() {
        return engine == null || pcmFeeder == null || busClient == null;
    }

    /**
     * Pushes the full word set, then keeps the audio topic subscribed only while at least one user
     * switch is on; with both off, no more audio reaches onMessage.
     */
    private void refreshWords() {
        if (isNotReady()) {
            return;
        }

        resetWords();
        if ((mUserEnableHotWord || mUserEnableGlobalWord) && isEngineReady()) {
            busClient.subscribe(pcmTopic);
        } else {
            busClient.unsubscribe(pcmTopic);
        }
    }

    /**
     * Sends the proxy's whole current collection, not a difference, so the controller's words
     * always mirror the proxy after this call.
     */
    private void resetWords() {
        Collection<WordBean> words = engine.getWordBeans();
        Logger.debug(NODE_NAME, "resetWord words = ",words);
        pcmFeeder.setWakeupWords(words);
    }

    /**
     * Returns without effect when not joined or the proxy is unsupported; otherwise it subscribes
     * to audio, publishes "busy" and starts the controller with the current switches.
     */
    private void handleStart() {
        if (isNotReady()) {
            return;
        }
        Logger.debug(NODE_NAME, "onStart...");

        if (!engine.mIsSupport) {
            return;
        }

        if (!isEngineReady()) {
            return;
        }

        busClient.subscribe(pcmTopic);
        publishState("busy");
        pcmFeeder.start(buildCtrlJson());
    }

    /**
     * Only a stop of type "all" drops the audio subscription and reports "idle"; a hotWord or
     * globalWord stop keeps audio flowing and leaves the controller to act on the switches sent in
     * buildCtrlJson.
     */
    private void handleStop() {
        if (isNotReady()) {
            return;
        }
        Logger.debug(NODE_NAME, "onStop...");

        if (!engine.mIsSupport) {
            return;
        }
        if (TextUtils.equals(ctrlType, "all")) {
            busClient.unsubscribe(pcmTopic);
            publishState("idle");
        }
        pcmFeeder.stop(buildCtrlJson());
    }

    /**
     * super.start runs only when NodeEnableChecker enables this node's name; the return value is
     * false in both cases.
     */
    @Override
    public synchronized boolean start() {
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    /**
     * Dereferences the proxy and controller without a check, so it must only run while the node is
     * joined.
     */
    @Override
    public void dump(PrintWriter writer, String key) {
        writer.println(engine.dumpWords());
        writer.println(pcmFeeder.dumpConfig());
        if (!TextUtils.isEmpty(key)) {
            Logger.info(NODE_NAME, "dump extra string: -> ", key);
        }
    }

    /**
     * When DISABLE_HOTWORD_FEED_PCM is false, hotword updates go straight to the controller and
     * dialog changes do nothing. When true, hotwords reach the controller only during a dialog:
     * the latest update is kept and replayed when a dialog starts, and a dialog end sends a
     * default-scene message.
     */
    private class HotwordDialogState {
        public boolean isInDialog;
        public JSONObject mPreHotWordObj;
        /**
         * Read once when the state object is built, which happens on each initEngine.
         */
        public boolean DISABLE_HOTWORD_FEED_PCM = PlayerConfig.getInstance().getBooleanConfig("DISABLE_HOTWORD_FEED_PCM");

        public HotwordDialogState() {
        }

        private void onUpdateHotwrd(final JSONObject hotWordsObj) {
            Logger.debug(NODE_NAME, "DisableHotwordInDialog onUpdateHotwrd mIsInDialog =", isInDialog, ", DISABLE_HOTWORD_FEED_PCM =", DISABLE_HOTWORD_FEED_PCM, ", hotWordsObj =", hotWordsObj.toString());
            if (!DISABLE_HOTWORD_FEED_PCM) {
                pcmFeeder.sendJson(hotWordsObj);
                return;
            }

            // Stored even outside a dialog so the next sys.dialog.start can replay it.
            mPreHotWordObj = hotWordsObj;
            if (isInDialog) {
                pcmFeeder.sendJson(hotWordsObj);
            }
        }

        private void onDialogState(boolean isDialog) {
            isInDialog = isDialog;
            Logger.debug(NODE_NAME, "DisableHotwordInDialog onDialogState mIsInDialog =", isInDialog, ", mPreHotWordObj =", mPreHotWordObj != null ? mPreHotWordObj.toString() : "null");
            if (!DISABLE_HOTWORD_FEED_PCM) {
                return;
            }

            // Leaving a dialog sends a message of kind "disableHotwordFeed" with scene
            // "default_scene" in place of the held hotwords, which are kept for the next dialog.
            if (!isInDialog) {
                JSONObject pickupJOSN = base.outline.common.util.StringUtils.withKey(true,
                        JsonUtils.newBuilder().put("scene", "default_scene"),
                        "disableHotwordFeed");
                pcmFeeder.sendJson(pickupJOSN);
            } else if (mPreHotWordObj != null) {
                pcmFeeder.sendJson(mPreHotWordObj);
            }
        }
    }

    /**
     * Rolling buffer of the most recent audio chunks; offering, copying and clearing hold LOCK,
     * while the byte count getter and the pending flag are read and written without it.
     */
    public static class WakeupPcmQueue {
        public Queue<byte[]> byteQueue = new LinkedList<>();
        public int queuedBytes = 0;
        public int capacity = 56 * 2000;

        public boolean hasPending = false;

        public WakeupPcmQueue(int capacity) {
            this.capacity = capacity;
        }

        /**
         * Returns a snapshot list taken under the lock so a caller can iterate while audio keeps
         * arriving; the list holds the same array references as the queue.
         */
        private List<byte[]> copyQueue() {
            synchronized (LOCK) {
                List<byte[]> list = new ArrayList<>(byteQueue);
                return list;
            }
        }

        /**
         * Resets the byte count and the pending flag together with the chunks so they stay
         * consistent.
         */
        private void clearQueue(int mode) {
            synchronized (LOCK) {
                Logger.info(NODE_NAME, "clear wkp queue ", mode);
                byteQueue.clear();
                queuedBytes = 0;
                hasPending = false;
            }
        }

        private int getQueuedBytes() {
            return queuedBytes;
        }

        /**
         * At most one oldest chunk is dropped per offer, and only when the count already reached
         * capacity before adding, so the total can pass capacity by one chunk: capacity 100,
         * queued 90, offer 20 gives 110, and the next offer first drops the oldest chunk.
         */
        private boolean offerPcm(byte[] bytes) {
            synchronized (LOCK) {
                if (queuedBytes >= capacity) {
                    byte[] b = byteQueue.remove();
                    queuedBytes -= b.length;
                }
                queuedBytes += bytes.length;
                return byteQueue.offer(bytes);
            }
        }

        public boolean isPending() {
            return hasPending;
        }

        public static List<byte[]> snapshot(WakeupPcmQueue queue) {
            return queue.copyQueue();
        }

        public static void clearQueueOf(WakeupPcmQueue queue, int mode) {
            queue.clearQueue(mode);
        }

        public void setPending(boolean pending) {
            this.hasPending = pending;
        }
    }

    /**
     * USER_SET messages first set the switches named by "type" and then start or stop; other
     * messages leave the switches alone, start only while some switch is on, and always stop.
     * Example: USER_SET, type hotWord, ctrl stop turns hotwords off, keeps global words on and
     * stops without unsubscribing audio, since the type is not "all".
     */
    private void handleIncrementCtrl(JSONObject dataObj) {
        Logger.debug(NODE_NAME, "incrementCtrl dataObj =", dataObj.toString());
        boolean fromUser = dataObj.optBoolean("USER_SET", false);
        String ctrl = dataObj.optString("ctrl");
        ctrlType = dataObj.optString("type");
        if (fromUser) {
            // Any ctrl other than "start" turns the named switches off, even a value that then
            // triggers neither start nor stop.
            if (TextUtils.equals(ctrlType, "all")) {
                mUserEnableHotWord = TextUtils.equals(ctrl, "start");
                mUserEnableGlobalWord = TextUtils.equals(ctrl, "start");
            } else if (TextUtils.equals(ctrlType, "hotWord")) {
                mUserEnableHotWord = TextUtils.equals(ctrl, "start");
            } else if (TextUtils.equals(ctrlType, "globalWord")) {
                mUserEnableGlobalWord = TextUtils.equals(ctrl, "start");
            }
            Logger.debug(NODE_NAME, "mUserEnableHotWord in userSet =", mUserEnableHotWord, ", mUserEnableGlobalWord =", mUserEnableGlobalWord);
            if (TextUtils.equals(ctrl, "start")) {
                handleStart();
            } else if (TextUtils.equals(ctrl, "stop")) {
                handleStop();
            }

        } else {
            Logger.debug(NODE_NAME, "mUserEnableHotWord out userSet =", mUserEnableHotWord, ", mUserEnableGlobalWord =", mUserEnableGlobalWord);
            if (TextUtils.equals(ctrl, "start")) {
                if (mUserEnableHotWord || mUserEnableGlobalWord) {
                    handleStart();
                }
            } else if (TextUtils.equals(ctrl, "stop")) {
                handleStop();
            }
        }
    }

    @Override
    public BusClient.RPCResult onCall(final String call, final Object... args) {
        Logger.debug(NODE_NAME, "onCall url = ", call);
        String result = "";
        switch (call) {

            case "input/is_hotword":

                if (args.length > 0) {
                    String input = args[0].toString();
                    JSONObject refJsonObj = JsonUtils.parseObject(input);

                    String query = refJsonObj.optString("dmOutInput");
                    Logger.debug(NODE_NAME, "CallInputIsHotWord input", query);

                    WakeupWordProxy wordProxy = engine;


                    if (wordProxy != null) {

                        WakeupResult wakeupResult = wordProxy.getWakeupResult(query);
                        if (wakeupResult != null) {
                            JSONObject jo = JsonUtils.parseObject(AIGsonUtil.getInstance().toJson(wakeupResult));
                            // "is_hotword" is the string "true" only when the result's priority is
                            // "1", otherwise "false".
                            result = JsonUtils.putSafely(jo, "is_hotword", "" + TextUtils.equals(wakeupResult.getPriority(), "1")).toString();
                            Logger.debug(NODE_NAME, "onCall", "CallInputIsHotWord", "is hot word");
                        }
                    }
                }
                break;
        }

        return new BusClient.RPCResult(result);
    }

    @Override
    public void onExit() {
        super.onExit();

        if (engine != null) {
            engine.release();
            engine = null;
        }

        if (pcmFeeder != null) {
            pcmFeeder.release();
            pcmFeeder = null;
        }

        if (busClient != null) {
            busClient.unsubscribe(topics);
            busClient.unsubscribe(pcmTopic);
            busClient.unsubscribeCall(hotwordTopics);
            busClient = null;
        }
    }

    @Override
    public void onJoin() {
        super.onJoin();

        // The bus client must be set before initEngine, which passes it to the word proxy and
        // reads it in configDuplex.
        busClient = super.getBusClient();
        busClient.subscribe(topics); // 订阅pickup开关、定制唤醒词相关的topic
        busClient.subscribeCall(hotwordTopics);
        initEngine(); // 初始化唤醒引擎

        // The audio topic is chosen after initEngine because the mic type is only known once the
        // proxy exists; subscribing happens later, in handleStart or refreshWords.
        if (engine.mHw != 0) {
            pcmTopic = pcmFileNames[1];
        } else {
            pcmTopic = pcmFileNames[0];
        }

        config.setUseLocalPcmServer(PlayerConfig.getInstance().getBooleanConfig("USE_LOCAL_PCM_SERVER"));
        Logger.debug(NODE_NAME, "useLocalPcmServer -> ", config.isUseLocalPcmServer());

    }

    /**
     * 消息处理
     */
    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        // Every handler casts args[0] to the type it expects without checking, so each topic's
        // publisher must send that type.
        Logger.logSampledDefault(Logger.getCallerTag(), NODE_NAME, "onMessage topic = ", topic);
        switch (topic) {
            // The stored dialog state is later compared with "avatar.listening" to skip publishing
            // wakeups.
            case "local.dialog.state":
                JSONObject dialogJSON = (JSONObject) args[0];
                config.setDialogState(CompatibleTool.optString(dialogJSON, "state"));
                break;
            case "pickup.switch":
                JSONObject pickupJSON = (JSONObject) args[0];
                String pickup = CompatibleTool.optString(pickupJSON, "pickup");

                // Words and duplex settings are reloaded only when the proxy reports that the
                // pickup change took effect.
                if (engine.setPickup(pickup)) {
                    resetWords();
                    configDuplex(null);
                }
                break;

            case "asr.wakeup.ctrl":
                JSONObject ctrlJSON = (JSONObject) args[0];
                // A missing "enable" key counts as true.
                boolean noWakeup = CompatibleTool.getBoolean(ctrlJSON, "enable", true);
                config.setNoWakeupWhenASR(noWakeup);
                break;

            // Only logged; this topic changes nothing.
            case "command://sys.action.update_wakeupword_increment_wakeup":
                Logger.debug(NODE_NAME, "NO HAPPENED: should not send topic：", topic);
                break;
            case "command://sys.action.update_cmdword_increment_wakeup":
                String actionType = CompatibleTool.optString((JSONObject) args[0], "type");
                String incrementWordString = CompatibleTool.optString((JSONObject) args[0], "wakeupWordData");
                // Passes the message's action type through for the COMMAND category, then pushes
                // the new set and rechecks the audio subscription.
                engine.updateWords(actionType, "COMMAND", incrementWordString);
                refreshWords();
                break;

            case "command://sys.action.update_fixword_increment_wakeup":
                String quickIncrementWordString = CompatibleTool.optString((JSONObject) args[0], "wakeupWordData");
                String quickWordType = CompatibleTool.optString((JSONObject) args[0], "type");
                engine.updateWords(quickWordType, "SHORTCUT", quickIncrementWordString);
                refreshWords();
                break;

            case "command://sys.action.update_quickstart_increment_wakeup":
                Logger.debug(NODE_NAME, "NO HAPPENED: should not send topic：", topic);
                break;

            // Type "command" clears COMMAND words, "interrupt" clears SHORTCUT words, and any
            // other value, including missing args, clears both.
            case "command://sys.action.clear_word_increment_wakeup":
                String wordTypeString = null;
                if (args != null && args.length > 0) {
                    wordTypeString = CompatibleTool.optString((JSONObject) args[0], "type");
                }
                if ("command".equals(wordTypeString)) {
                    engine.updateWords("clear", "COMMAND", null);
                } else if ("interrupt".equals(wordTypeString)) {
                    engine.updateWords("clear", "SHORTCUT", null);
                } else {
                    engine.updateWords("clear", "COMMAND", null);
                    engine.updateWords("clear", "SHORTCUT", null);
                }

                refreshWords();
                break;

            case "command://sys.action.update_black_word_increment_wakeup":
                JSONObject blackJson = (JSONObject) args[0];
                // Expects a String[] stored directly in the JSONObject; a JSONArray there would
                // throw ClassCastException.
                String[] blackWord = (String[]) blackJson.opt("blackWords");
                pcmFeeder.setBlackWords(blackWord);
                break;

            case "command://sys.action.update_hotwords":
                JSONObject hotWordsObj = (JSONObject) args[0];
                mHotwordDialog.onUpdateHotwrd(hotWordsObj);
                break;


            case "sys.dialog.end":
                mHotwordDialog.onDialogState(false);

                break;
            case "sys.dialog.start":
                mHotwordDialog.onDialogState(true);
                break;

            // Both audio names are handled, but only the one in pcmTopic is ever subscribed.
            case "local_recorder.pcm":
            case "local_aec.pcm":
                byte[] pcmData = (byte[]) args[0];
                // The chunk is queued before the debug check, so the cache keeps filling even
                // while feeding is turned off.
                pcmQueue.offerPcm(pcmData);

                if (config.isEnableMaxVolume()) {
                    // When max volume is enabled, audio messages must carry a second argument,
                    // which is sent to the controller as config.
                    String volume = CompatibleTool.toStringSafe(args[1]);
                    pcmFeeder.setConfigJson(volume);
                }

                if (DebugConfig.DEBUG_DISABLE_INCREMENT_FEED_PCM) {
                    return;
                }
                pcmFeeder.feedAudio(pcmData);
                break;

            case "command://sys.action.setWakeupWordStatus_increment_wakeup":
                JSONObject wakeupJson = (JSONObject) args[0];
                String wakeupWordType = CompatibleTool.optString(wakeupJson, "wakeupWordType");
                String wakeupWordStatus = CompatibleTool.optString(wakeupJson, "status");
                engine.setWakeupWordStatus(wakeupWordType, wakeupWordStatus);
                break;
            case "/increment_wakeup/start":
                JSONObject dataObj = (JSONObject) args[0];
                handleIncrementCtrl(dataObj);
                break;

            // A priority change can alter the word set, so the full set is pushed again
            // afterwards.
            case "increment_wakeup.priority.enable":

                JSONObject pJson = (JSONObject) args[0];
                engine.updatePriority(pJson);

                refreshWords();
                break;

            default:
        }
    }

    /**
     * A non-empty remote policy overrides the configured duplex mode. Full duplex without
     * VAD-in-full-duplex forces VAD off; otherwise an explicit "true" or "false" argument wins,
     * else the remote key is read with default true. Example: null argument and empty stored key
     * give "true", so VAD is enabled.
     */
    private void configDuplex(String vad) {
        String duplexMode = PlayerConfig.getInstance().getStringConfig("DUPLEX_MODE", "HALF_DUPLEX");
        // remote
        String remoteMode = getRemoteValue("/local_keys/processor/policy", "");
        if (!TextUtils.isEmpty(remoteMode)) {
            duplexMode = remoteMode;
        }
        config.setDuplexMode(duplexMode);
        config.setUseVadInFullDuplex(PlayerConfig.getInstance().getBooleanConfig("USE_VAD_IN_FULLDUPLEX"));

        if (DuplexModes.isFullDuplex(config.getDuplexMode()) && !config.isUseVadInFullDuplex()) { // 全双工模式不启用vad
            config.setVadEnable(false);
            Logger.debug(NODE_NAME, "disable vad, ignore");
            return;
        }

        boolean vadEnable = false;
        if (!TextUtils.isEmpty(vad)) {
            vadEnable = TextUtils.equals("true", vad);
        } else {
            // The Boolean default becomes the string "true" through toString in getRemoteValue.
            String re = getRemoteValue("/local_keys/vad/enable", true);
            vadEnable = Boolean.parseBoolean(re);
        }
        config.setVadEnable(vadEnable);
        Logger.debug(NODE_NAME, "vad enable -> ", config.isVadEnable());
    }

    /**
     * When the bus client is null the store is not read at all; an empty stored value also falls
     * back to the default's string form.
     */
    private String getRemoteValue(String key, Object defaultValue) {
        String value;
        if (busClient == null) {
            value = defaultValue.toString();
        } else {
            value = LocalKeysStore.getInstance().getString(key);
            Logger.info(NODE_NAME, key, " get value is ", value);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue.toString();
            }
        }
        return value;
    }

    private void setRemoteValue(String key, Object value) {
        if (busClient != null) {
            LocalKeysStore.getInstance().saveKey(key, value.toString());
        } else {
            Logger.warn(NODE_NAME, "BusClient is null, ignore");
        }
    }

    /**
     * The router state is updated before publishing, so it holds the new state even when
     * publishing fails; exceptions are caught so handleStart and handleStop continue.
     */
    private void publishState(String newState) {
        try {
            Logger.debug(NODE_NAME, "state changed ", pcmRouter.getState(), " -> ", newState);
            pcmRouter.setState(newState);
            WakeupTopicUtil.publishLocalWakeupState(busClient, newState);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    // 清除所有的增量词
    private void clearWords() {
        if (engine != null) {
            engine.updateWords("clear", "COMMAND", null);
            engine.updateWords("clear", "SHORTCUT", null);
        }
    }

    private JSONObject buildCtrlJson() {
        return JsonUtils.newBuilder()
                .put("type", "incrementCtrl")
                .put("enableHotWord", mUserEnableHotWord)
                .put("enableGlobalWord", mUserEnableGlobalWord)
                .put("ctrlType", ctrlType)
                .build();
    }

    private void resetEngineIfNeeded(String reason) {
        int micType = engine.mHw;
        if ((micType == 7 || micType == 9) && config.getDriveMode() == 0) {
            pcmFeeder.pause();
        }
    }

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-sss", Locale.CHINA).format(new Date());
    }

    /**
     * A null from the renrilio filter drops the wakeup; otherwise the result is handed to a
     * WakeupResultTask on the bus timer with zero delay instead of being handled inline.
     */
    private void onFinalWakeupResult(WakeupResult result, String renrilio) {
        WakeupResult finalResult = filterByRenrilio(result, renrilio);
        if (finalResult == null) {
            return;
        }
        Logger.debug(NODE_NAME, "final wakeup result -> ", finalResult.toString());
        busClient.setTimer(new ResultSaveTask(this, finalResult), 0L);
    }

    // hotword 结果中的 custom 字段由字符串转为 JSON 对象
    private String formatWakeupJson(String json) {
        // Example: {"type":"hotword","custom":"{\"a\":1}"} comes back with custom as the object
        // {"a":1}; on a parse error the input string is returned unchanged.
        try {
            JSONObject object = new JSONObject(json);
            String type = object.optString("type");
            String custom = object.optString("custom");
            if (!TextUtils.isEmpty(custom) && TextUtils.equals(type, "hotword")) {
                object.put("custom", new JSONObject(custom));
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    // 声纹测试模式下，主唤醒词需声纹校验通过才保留结果
    private WakeupResult filterByRenrilio(WakeupResult result, String renrilio) {
        // Only a "major" wakeup in renrilio action "TEST" with renrilio in wakeup enabled is checked;
        // every other result passes through as is.
        Logger.debug(NODE_NAME, "wakeup result -> ", result.toString());
        Logger.debug(NODE_NAME, "renrilio result -> ", renrilio);
        Logger.debug(NODE_NAME, "renrilio action is : ", config.getRenrilioAction());
        Logger.debug(NODE_NAME, "use renrilio in wakeup ", config.isUseRenrilioInWakeup());
        if (TextUtils.equals(result.getType(), "major") && TextUtils.equals("TEST", config.getRenrilioAction()) && config.isUseRenrilioInWakeup()) {
            try {
                JSONObject renrilioJson = new JSONObject(renrilio);
                // Any error message or a "register" of "others" drops the wakeup; otherwise the
                // renrilio result object is attached to it.
                if (!TextUtils.isEmpty(renrilioJson.optString("errMsg"))) {
                    Logger.info(NODE_NAME, "drop wakeup and renrilio result as renrilio error occurred");
                    return null;
                }
                JSONObject renrilioResult = renrilioJson.optJSONObject("result");
                if (TextUtils.equals("others", renrilioResult.optString("register"))) {
                    Logger.info(NODE_NAME, "drop wakeup and renrilio result as renrilio not register");
                    return null;
                }
                result.setRenrilio(renrilioResult.toString());
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return result;
    }

    /**
     * Input is tagged "1" for an accepted wakeup, which also saves the audio to cache, and "-1"
     * for a rejected one; output carries its own tag and the current recordId, and both are
     * published together with the audio.
     */
    private void uploadWakeup(WakeupResult result, byte[] pcm, boolean accepted) {
        try {
            JSONObject input = new JSONObject();
            String json = AIGsonUtil.getInstance().toJson(result);
            JSONObject output = new JSONObject(json);
            input.put("tag", "1");
            if (accepted) {
                saveWakeupPcm(pcm);
            } else {
                input.put("tag", "-1");
            }
            input.put("newcfg", pcmFeeder.getNewConf());
            input.put("startcfg", pcmFeeder.getStartConf());
            output.put("tag", "wakeup_input_output");
            output.put("recordId", recordId);
            Logger.logSampledDefault(Logger.getCallerTag(), NODE_NAME, "input json ", input.toString());
            Logger.logSampledDefault(Logger.getCallerTag(), NODE_NAME, "output json ", output.toString());
            WakeupTopicUtil.publishUploadWakeup(busClient, input.toString(), output.toString(), pcm);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Writes nothing unless PCM caching is enabled; each file is named from the current time under
     * the "wakeup/iswakeuppcm" cache path.
     */
    private void saveWakeupPcm(byte[] pcm) {
        if (!config.isWakeupDebug()) {
            return;
        }
        String path = StringUtils.builder(PlayerConfig.getInstance().getCachePath("wakeup/iswakeuppcm")).append(File.separator)
                .append("wakeup-").append(getCurrentTimeString()).append(".pcm").toString();
        if (FileIOUtils.writeFileFromBytesByStream(path, pcm)) {
            Logger.debug(NODE_NAME, "WAKEUP.WRITE_CACHE ", path);
        }
    }

    /**
     * Maps the raw result through the proxy, times it against the previous wakeup, schedules an
     * upload, and then sets the wakeup flags by status: 4 marks rejected, 1 or 2 marks woken up
     * and publishes; any other status only affects timing and upload.
     */
    private void handleWakeupResult(WakeupResult result) {
        WakeupResult resolved = engine.applyCustomGreeting(result);
        long now = System.currentTimeMillis();
        // Interval uses the previous time before it is overwritten: previous 1000 ms, now 1400 ms
        // gives 400, which is within 500, so upload is skipped unless keep-recent and
        // upload-recent are both on.
        long interval = now - config.getLastUploadWkpTime();
        config.setLastUploadWkpTime(now);
        recordId = EngineFactory.getDdsLiteConvert().getRecordid();
        // 500ms 内的重复唤醒不上传
        if (interval <= 500L && (!config.isHasPreWkp() || !config.isRealWakeup())) {
            Logger.warn(NODE_NAME, "new wakeup happens within 500ms, ignore upload");
        } else {
            // The result is stored in the config and read back by WakeupUploadTask when the timer
            // fires 500 ms later.
            config.setUploadWakeupResult(resolved);
            Logger.debug(NODE_NAME, "upload enable, invoke upload timerTask");
            busClient.setTimer(new MicOggUploadTask(this), 500L);
        }
        if (resolved.getStatus() == 4) {
            config.setHasPreWkp(true);
            config.setRealWakeup(false);
        } else if (resolved.getStatus() == 1 || resolved.getStatus() == 2) {
            config.setRealWakeup(true);
            Logger.debug(NODE_NAME, "wakeup result -> ", resolved.toString());
            Logger.debug(NODE_NAME, "wakeup router -> ", config.getRouter());
            // While skip-when-listening is on and the dialog is in "avatar.listening", the wakeup
            // is neither published nor dispatched, though the woken flag is still set.
            if (config.isNoWakeupWhenASR() && TextUtils.equals(config.getDialogState(), "avatar.listening")) {
                Logger.warn(NODE_NAME, "skip wkp when listening");
            } else {
                String json = formatWakeupJson(AIGsonUtil.getInstance().toJson(resolved));
                Logger.debug(NODE_NAME, "publishWakeupResult = ", json);
                WakeupTopicUtil.publishWakeupResult(busClient, json);
                // Local dispatch is skipped only when the router is "partner" and the wakeup is
                // "major"; all other combinations continue.
                if (!TextUtils.equals(config.getRouter(), "partner") || !TextUtils.equals(resolved.getType(), "major")) {
                    // When isCatchWkrt is on, the wakeup result is still published but neither
                    // dispatched to the listener nor published as a local result.
                    if (!config.isDropWkpResult()) {
                        DdsEventDispatcher.notifyTag(json);
                        WakeupTopicUtil.publishLocalWakeupResult(busClient, json);
                    } else {
                        Logger.warn(NODE_NAME, "drop output with self.isCatchWkrt ", config.isDropWkpResult());
                    }
                }
            }
            // lastResult is kept only for a repeat within 500 ms while keep-recent is on.
            if (interval <= 500L && config.isHasPreWkp()) {
                lastResult = resolved;
            }
        }
    }

    /**
     * Static accessors for the timer tasks and the engine listener in this package.
     */
    public static WakeupPcmQueue getPcmQueue(IncrementWakeupNode node) {
        return node.pcmQueue;
    }

    public static LocalWakeupNode.InnerConfig getConfig(IncrementWakeupNode node) {
        return node.config;
    }

    public static WakeupWordProxy getEngine(IncrementWakeupNode node) {
        return node.engine;
    }

    public static WakeupResult getLastResult(IncrementWakeupNode node) {
        return node.lastResult;
    }

    public static WakeupResult setLastResult(IncrementWakeupNode node, WakeupResult result) {
        node.lastResult = result;
        return result;
    }

    public static void publishWakeup(IncrementWakeupNode node, WakeupResult result, byte[] pcm, boolean accepted) {
        node.uploadWakeup(result, pcm, accepted);
    }

    public static void dispatchResultOf(IncrementWakeupNode node, WakeupResult result, String renrilio) {
        node.onFinalWakeupResult(result, renrilio);
    }

    public static void notifyResult(IncrementWakeupNode node, WakeupResult result) {
        node.handleWakeupResult(result);
    }
}
