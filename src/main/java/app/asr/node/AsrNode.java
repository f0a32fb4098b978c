/*
 * Runs speech recognition as a bus node. A "start" message on "asr.ctrl" builds a cloud engine
 * when a usable network type is known and a local engine otherwise, then subscribes to the
 * microphone PCM topic; onMessage feeds that topic's frames into the engine. The engine's listener
 * starts recognition once initialisation completes. It reports back through onAsrResult or
 * onDialogError, which drop the PCM subscription and release the engine. SessionConfig holds the
 * state all of this shares (pickup mode, VAD path, input topic, network type, net bin name) and is
 * rebuilt when the pickup mode changes, while asrEngine holds at most one engine at a time.
 */
package app.asr.node;

import android.text.TextUtils;

import app.costtime.LocalKeysStore;
import app.costtime.LocalKeysConfig;
import app.costtime.NodeEnableChecker;
import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.engine.EngineFactory;
import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;
import app.util2.UuidUtil;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.abslite.ICloudAsrEngine;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.CommTopicUtil;
import com.quavador.libcomm.business.topic.RecorderTopicUtil;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONObject;

import app.asr.gram.LanveVelController;

public class AsrNode extends BaseNode {

    public static final String TAG = "AsrNode";
    /**
     * The PCM input topic is not in this list; SessionConfig subscribes it only while a session
     * runs, so frames reach the engine only between a start and the end of that session.
     */
    public String[] inputTopics = {"asr.ctrl", "sys.network.type", "pickup.switch"};

    public SessionConfig sessionConfig; //会话相关的配置
    /**
     * Set by a start control message and cleared by releaseEngine on cancel, result, error or
     * exit; a stop leaves it in place until the engine reports a result or error.
     */
    public AsrEngine asrEngine; //语音识别的实现

    /**
     * Every get...BusClient accessor returns the same node client bc; the listener classes reach
     * the node's bus through them, and the different names never select different clients.
     */
    public static BusClient getVadEndBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getPcmBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getRecorderBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getSysBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getCommBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getDmsBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getVadBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getVolumeBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getSpeechBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getInputBusClient(AsrNode node) {
        return node.bc;
    }

    public static BusClient getOutputBusClient(AsrNode node) {
        return node.bc;
    }

    /**
     * Lets the engine classes read the VAD path and net bin name of the current session.
     */
    public static SessionConfig getSessionConfig(AsrNode node) {
        return node.sessionConfig;
    }

    public static BusClient getAsrBusClient(AsrNode node) {
        return node.bc;
    }

    /**
     * Used by CloudAsrEngine to build the start parameters it sends with its init.
     */
    public static JSONObject buildStartParams(AsrNode node, JSONObject param) {
        return node.buildAsrParams(param);
    }


    /**
     * 结点启动
     */
    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(inputTopics);
        // Builds the session config at join, resolving pickup, VAD path, mic type, input topic and
        // net bin name; networkType stays unset, so createEngine picks the local engine until a
        // sys.network.type message arrives.
        initSessionConfig();
    }


    @Override
    public synchronized boolean start() {
        // The base start runs only when NodeEnableChecker reports this node's name, "asr", as
        // enabled.
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public void onExit() {
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(inputTopics);
        }
        // Any engine still running when the node leaves is released here.
        releaseEngine();
    }

    @Override
    public void onMessage(String topic, Object... obj) throws Exception {
        // The fixed topics are checked first; the PCM branch matches only the topic currently
        // stored in sessionConfig.inputTopic, so while that is empty no frame is accepted.
        if (TextUtils.equals(topic, "asr.ctrl")) {
            JSONObject ctrl = (JSONObject) obj[0];
            handleAsrCtrl(ctrl);
        } else if (TextUtils.equals(topic, "sys.network.type")) {
            JSONObject data = (JSONObject) obj[0];
            onNetworkTypeChange(data);
        } else if (TextUtils.equals(topic, sessionConfig.inputTopic)) {
            if (asrEngine != null) {
                // Frames that arrive while no engine exists are dropped.
                asrEngine.feed((byte[]) obj[0]);
            }
        } else if ("pickup.switch".equals(topic)) {

            JSONObject msg = (JSONObject) obj[0];
            String pickup = CompatibleTool.optString(msg, "pickup");
            // A switch to the pickup already in use is ignored, so the config is not rebuilt and
            // the input subscription is kept.
            if (TextUtils.equals(pickup, sessionConfig.pickup)) {
                Logger.logDebugObjects(TAG, "pickup not changed, ignore " + sessionConfig.pickup);
                return;
            }
            sessionConfig.pickup = pickup;
            // Rebuilding keeps the new pickup, because initPickupAndVad fills pickup only when it
            // is empty, and recomputes VAD path, mic type, input topic and net bin name;
            // networkType is untouched.
            SessionConfig.initSession(sessionConfig);
        }
    }

    private void initSessionConfig() {
        sessionConfig = new SessionConfig();
        SessionConfig.initSession(sessionConfig);
    }

    private void onNetworkTypeChange(JSONObject jo) {
        Logger.logDebugObjects(TAG, "networkTypeChange = " + jo);
        String type = jo.optString("type");
        // Only stored; it takes effect at the next start, when createEngine reads it, and does not
        // switch a running engine.
        sessionConfig.networkType = type;
        Logger.logDebugObjects(TAG, "current network type " + sessionConfig.networkType);
    }

    private void handleAsrCtrl(JSONObject ctrl) {
        Logger.logDebugObjects(TAG, "asrCtrl data = " + ctrl);
        String action = ctrl.optString("ctrl");
        // A start replaces any running engine, because createEngine releases the old one first;
        // the new engine begins recognising only once its listener reports that initialisation is
        // done.
        if (TextUtils.equals(action, "start")) {
            asrEngine = createEngine();
            asrEngine.init(ctrl);
            SessionConfig.subscribeInput(sessionConfig);
        } else {
            SessionConfig.unsubscribeInput(sessionConfig);
        }

        // Cancel aborts and frees the engine at once, while stop keeps it so the final result can
        // still arrive and end the session through onAsrResult.
        if (TextUtils.equals(action, "cancel") && asrEngine != null) {
            asrEngine.cancel();
            releaseEngine();
        } else if (TextUtils.equals(action, "stop") && asrEngine != null) {
            asrEngine.stop();
        }
    }


    /**
     * Both listeners call this with the final result JSON. The result is published first, then the
     * PCM topic is dropped and the recorder is asked to stop on behalf of "asr"; the engine is
     * released last.
     */
    public void onAsrResult(String result) {
        CommTopicUtil.publishObj(bc, "asr.speech.result", result);
        SessionConfig.unsubscribeInput(this.sessionConfig);
        RecorderTopicUtil.publishRecorderCtrl(bc, "stop", "asr", false);
        releaseEngine();
    }

    /**
     * Error path shared by both engines: the error text is wrapped as an "error" field for the
     * system dialog error topic, then input is unsubscribed and the engine freed, leaving the node
     * ready for the next start.
     */
    public void onDialogError(String error) {
        SysTopicUtil.publishSysDialogError(bc, JsonUtils.newBuilder()
                .put("error", error)
                .build(), null);
        SessionConfig.unsubscribeInput(sessionConfig);
        releaseEngine();
    }

    /**
     * Clearing the field after release makes a second call do nothing, for example from onExit
     * after a result has already released the engine.
     */
    private void releaseEngine() {
        if (asrEngine != null) {
            asrEngine.release();
            asrEngine = null;
        }
    }

    private AsrEngine createEngine() {
        releaseEngine();
        // Example: a networkType of "wifi" gives a cloud engine; null, empty, "none" or "null"
        // give a local one.
        if (SessionConfig.isNetworkAvailable(sessionConfig)) {
            return new CloudAsrEngine();
        } else {
            return new LanveVelEngine();
        }
    }

    /**
     * Mutable per-node session state; init resolves pickup first because the mic config and the
     * VAD file both depend on it.
     */
    private class SessionConfig {
        public String netBinName; //net.bin的名字
        public String pickup; //使用远场配置还是近场配置
        public String vadPath; //vad的路径
        /**
         * Starts empty, so the first unsubscribe in initMicConfig does nothing.
         */
        public String inputTopic = ""; //消息订阅的输入Topic
        public boolean inputSubscribed; //输入Topic是否已订阅
        public String networkType; //网络的状态
        public int micType; //麦克风的类型

        public static void initSession(SessionConfig sessionConfig) {
            sessionConfig.init();
        }

        private void init() {
            Logger.logDebugObjects(TAG, "init start ...");
            initPickupAndVad();
            initMicConfig();
            initNetBinName();
            Logger.logDebugObjects(TAG, "init end ...");
        }

        private void initMicConfig() {
            GlobalConfig config = ConfigManager.getInstance().getGlobalConfig();
            GlobalConfig.PickupBean.FarNearBean far = config != null ? config.getFarNearBean(pickup) : null;
            // If the far/near entry is unusable, the method returns before touching micType or
            // inputTopic, so the previous topic, or the empty one at first, stays in effect.
            if (far == null || far.getVad() == null || far.getModule() == null) {
                Logger.logFatalObjects(TAG, "Never Happened, Invalid Config..");
                return;
            }
            micType = PlayerConfig.getInstance().getMicTypeWithUserConfig(pickup);
            Logger.logDebugObjects(TAG, "getMicTypeWithUserConfig = " + micType);
            // The old topic is unsubscribed before it is replaced; once replaced, nothing could
            // name it to unsubscribe it. A running session's subscription moves to the new topic.
            boolean wasSubscribed = inputSubscribed;
            unsubscribeInputTopic();
            // Mic type 0 reads raw recorder PCM; any other type reads echo-cancelled PCM.
            inputTopic = micType == 0 ? "local_recorder.pcm" : "local_aec.pcm";
            Logger.logDebugObjects(TAG, "mInputTopic = " + inputTopic);
            if (wasSubscribed) {
                subscribeInputTopic();
            }
        }

        private void initNetBinName() {
            String productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            String productVersion = LocalKeysConfig.getCustomVersion();
            // Example: product id "123" with custom version "2.0" gives "net_123_2.0.bin"; if
            // either is empty, the plain "net.bin" is used.
            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productVersion)) {
                netBinName = "net.bin";
            } else {
                netBinName = "net_" + productId + "_" + productVersion + ".bin";
            }
            Logger.logDebugObjects(TAG, "initNetBinName productId : " + productId + "   productVersion : " + productVersion + "   mNetBinName : " + netBinName);
        }

        public static void subscribeInput(SessionConfig sessionConfig) {
            sessionConfig.subscribeInputTopic();
        }

        public static void unsubscribeInput(SessionConfig sessionConfig) {
            sessionConfig.unsubscribeInputTopic();
        }

        private void subscribeInputTopic() {
            Logger.logDebugObjects(TAG, "subscribeInput = " + inputTopic);
            // An empty topic, as left when the mic config is unusable, turns both subscribe and
            // unsubscribe into no-ops.
            if (!TextUtils.isEmpty(inputTopic)) {
                getInputBusClient(AsrNode.this).subscribe(inputTopic);
                inputSubscribed = true;
            }
        }

        private void unsubscribeInputTopic() {
            Logger.logDebugObjects(TAG, "unSubscribeInput = " + inputTopic);
            if (!TextUtils.isEmpty(inputTopic)) {
                getOutputBusClient(AsrNode.this).unsubscribe(inputTopic);
                inputSubscribed = false;
            }
        }

        private void initPickupAndVad() {
            // Pickup is resolved only when empty, so a value set by pickup.switch survives
            // reinitialisation; without a global config it falls back to "near".
            if (TextUtils.isEmpty(pickup)) {
                Logger.logDebugObjects(TAG, "initPickup...");
                GlobalConfig config = ConfigManager.getInstance().getGlobalConfig();
                pickup = config != null ? config.getPickupStr() : "near";
                Logger.logDebugObjects(TAG, "initPickup : pickup = " + pickup);
            }
            // An explicit VAD_BIN setting wins; otherwise the bundled resource is chosen by
            // pickup: "/vad/vad_far.bin" for "far" and "/vad/vad.bin" for anything else.
            vadPath = PlayerConfig.getInstance().getStringConfig("VAD_BIN");
            if (TextUtils.isEmpty(vadPath)) {
                String prefix = "/vad/";
                boolean isFar = "far".equals(pickup);
                vadPath = PlayerConfig.getInstance().getDuicoreResPath(prefix + (isFar ? "vad_far.bin" : "vad.bin"));
            }
            Logger.logDebugObjects(TAG, "initPickup : vadPath = " + vadPath);
        }

        private boolean hasNetworkType() {
            // The literal strings "none" and "null" count as no network, as do null and empty.
            return !TextUtils.isEmpty(networkType) && !TextUtils.equals(networkType, "none")
                    && !TextUtils.equals(networkType, "null");
        }

        public static boolean isNetworkAvailable(SessionConfig sessionConfig) {
            return sessionConfig.hasNetworkType();
        }
    }

    /**
     * Common lifecycle for both engines; AsrNode calls init, feed, stop, cancel and release, while
     * start is called by the engine's listener after initialisation.
     */
    private interface AsrEngine {

        void init(JSONObject json);

        void start();

        void feed(byte[] pcm);

        void stop();

        void cancel();

        void release();
    }

    class CloudAsrEngine implements AsrEngine {
        /**
         * Lets CloudAsrListener reach the node for bus clients and for the result and error
         * callbacks.
         */
        final AsrNode asrNode = AsrNode.this;
        public ICloudAsrEngine cloudEngine;

        public CloudAsrEngine() {
            cloudEngine = EngineFactory.createCloudAsrEngine();
        }

        public void init(JSONObject param) {
            try {
                boolean volumeEnabled = param.optBoolean("enableVolume");
                // The server is the configured bridge address joined by "/" with the alias key,
                // and each part has its own default.
                String server = PlayerConfig.getInstance().getStringConfig("CBRIDGE_ADDR",
                        "wss://dds.dui.ai/dds/v3") + "/" + PlayerConfig.getInstance().getStringConfig("ALIAS_KEY", "prod");
                // New record and session ids are generated for every init through buildAsrParams.
                JSONObject startJson = buildStartParams(AsrNode.this, param);
                String dmWssCustomParams = PlayerConfig.getInstance().getStringConfig("DM_WSS_CUSTOM_PARAMS", "");
                JSONObject initJson = JsonUtils.newBuilder()
                        .put("vadPath", getSessionConfig(AsrNode.this).vadPath)
                        .put("server", server)
                        .put("startParams", startJson)
                        .put("dmWssCustomParams", dmWssCustomParams)
                        .put("enableVad", param.optBoolean("enableVad"))
                        .put("noSpeechTimeOut", param.optInt("noSpeechTimeOut"))
                        .put("enablePunctuation", param.optBoolean("enablePunctuation"))
                        .put("enableCensor", param.optBoolean("enableCensor"))
                        .put("enableNumberConvert", param.optBoolean("enableNumberConvert"))
                        .put("resource", param.optString("resource"))
                        .build();
                // The listener receives volumeEnabled because it, not this class, publishes
                // volume; its onInit calls start on success.
                cloudEngine.init(initJson, new CloudAsrListener(this, volumeEnabled));
            } catch (Exception e) {
                // A failure while building the config is only printed; the engine's init is then
                // skipped, so the listener never starts recognition.
                AIJavaException.printException(e);
            }
        }

        @Override
        public void start() {
            if (cloudEngine != null) {
                cloudEngine.start();
            }
        }

        @Override
        public void feed(byte[] pcm) {
            if (cloudEngine != null) {
                cloudEngine.feed(pcm);
            }
        }

        @Override
        public void stop() {
            if (cloudEngine != null) {
                cloudEngine.stop();
            }
        }

        @Override
        public void cancel() {
            if (cloudEngine != null) {
                cloudEngine.cancel();
            }
        }

        @Override
        public void release() {
            if (cloudEngine != null) {
                // Release maps to destroy on the underlying engine; AsrNode drops its reference
                // afterwards.
                cloudEngine.destroy();
            }
        }

    }

    class LanveVelEngine implements AsrEngine {
        final AsrNode asrNode = AsrNode.this;
        public boolean volumeEnabled; //是否发布音量
        public LanveVelController decoder;    //本地语音解码器
        /**
         * The listener is bound when the field is initialised, before init, so the decoder gets it
         * as soon as it is created.
         */
        public LanveVelController.AsrOutputCallback callback = new LanveVelListener(this);

        @Override
        public void init(JSONObject param) {
            Logger.logDebugObjects(TAG, "init...");
            boolean vadEnabled = param.optBoolean("enableVad");
            int noSpeechTimeOut = param.optInt("noSpeechTimeOut");
            volumeEnabled = param.optBoolean("enableVolume");
            decoder = new LanveVelController(callback);
            // A net bin name from the local keys store overrides the one derived from product
            // config.
            String netBinName = LocalKeysStore.getInstance().getString("/local_keys/asr/netBinName"); //从上层配置
            if (TextUtils.isEmpty(netBinName)) { //若上层未配置，从产品配置
                netBinName = getSessionConfig(AsrNode.this).netBinName;
            }
            Logger.logInfoObjects(TAG, "netBinName =", netBinName);
            // With no net bin name from either source, the decoder is discarded, so every later
            // call on this engine does nothing and no recognition starts.
            if (TextUtils.isEmpty(netBinName)) {
                decoder = null;
                return;
            }

            // The parameters passed to the decoder are built through StringUtils.withKey
            // together with the "enableGrammar" key.
            JSONObject initParams = StringUtils.withKey(true, JsonUtils.newBuilder()
                    .put("net_bin_name", netBinName)
                    .put("vadPath", getSessionConfig(AsrNode.this).vadPath)
                    .put("enableVad", vadEnabled)
                    .put("noSpeechTimeOut", noSpeechTimeOut), "enableGrammar");
            // Start is not called here; LanveVelListener.onRegisterDecoderCallback calls it once
            // the decoder has registered its callback.
            decoder.init(initParams);
            Logger.logDebugObjects(TAG, "init end...");
        }

        @Override
        public void start() {
            if (decoder != null) {
                decoder.start();
            }
        }

        @Override
        public void feed(byte[] pcm) {
            if (decoder != null) {
                decoder.feed(pcm);
            }
        }

        @Override
        public void stop() {
            if (decoder != null) {
                // Stop is signalled by feeding a zero-length buffer to the decoder rather than by
                // a separate call, and the engine stays alive for the final result.
                decoder.feed("".getBytes());
            }
        }

        @Override
        public void cancel() {
            if (decoder != null) {
                decoder.cancelRecognition();
            }
        }

        @Override
        public void release() {
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    /**
     * Builds the start payload for a cloud session. Each call generates a new random recordId and
     * sessionId and sets a fixed audio block (ogg, 16000 Hz, one channel, 2 bytes per sample).
     * Recognition options are copied from the control message: an empty resource gives a null res
     * entry, and enableNumberConvert defaults to false.
     */
    private JSONObject buildAsrParams(JSONObject param) {
        try {
            String recordId = UuidUtil.generateUuid();
            String sessionId = UuidUtil.generateUuid();
            String resource = param.optString("resource");
            JSONObject audio = JsonUtils.newBuilder()
                    .put("audioType", "ogg")
                    .put("sampleRate", 16000)
                    .put("channel", 1)
                    .put("sampleBytes", 2)
                    .build();
            JSONObject asrParams = JsonUtils.newBuilder()
                    .put("realBack", true)
                    .put("enablePunctuation", param.optBoolean("enablePunctuation"))
                    .put("enableCensor", param.optBoolean("enableCensor"))
                    .put("res", TextUtils.isEmpty(resource) ? null : resource)
                    .put("enableNumberConvert", param.optBoolean("enableNumberConvert", false))
                    .build();
            return JsonUtils.newBuilder()
                    .put("recordId", recordId)
                    .put("sessionId", sessionId)

                    .put("aiType", "asr")
                    .put("audio", audio)
                    .put("asrParams", asrParams)
                    .put("topic", "recorder.stream.start")
                    .build();
        } catch (Exception e) {
            // Any build failure returns null, which CloudAsrEngine then passes on as its
            // startParams.
            return null;
        }
    }

    @Override
    public String getName() {
        // This is the name start passes to NodeEnableChecker.
        return "asr";
    }


}
