/*
 * Bus node named local_vad that routes bus messages and calls to a VadController. onJoin
 * subscribes the fixed control topics and call URLs and creates the controller. It then adds
 * audio, wakeup and dialog topics if oneshot is active and VAD is enabled. onExit drops the
 * subscriptions and releases the controller. Audio topics are fed to the controller, wakeup
 * results set the oneshot signal state and the cloud oneshot cache, and configuration topics
 * update the controller's VadConfig2. Wakeup and dialog subscriptions are added and removed at run
 * time and kept while either oneshot or quickstart is on.
 */
package app.vad.local;

import android.text.TextUtils;

import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalVadNode extends BaseNode {
    public static final String TAG = LogTags.withVadTag("Node");
    /**
     * Set in onJoin; every handler that subscribes or unsubscribes assumes onJoin has already run.
     */
    public BusClient busClient;
    public VadController vadProxy;
    /**
     * Call URLs answered by onCall; any other URL gets an empty string as its result.
     */
    public String[] callUrls = {"/local_vad/dump", "/local_vad/getversion", "/local_vad/getpausetime", "/local_vad/gettimeout"};
    /**
     * Control topics held for the node's whole life. Audio, wakeup and dialog topics are
     * subscribed separately, and only under conditions.
     */
    public String[] subscribedTopics = {"sys.processor.setPolicy", "pickup.switch", "oneshot.ctrl", "sys.vad_signal_error", "command.kill.vadtimeout", "sys.cloud_oneshot.second_round", "local_vad.start", "local_vad.stop", "local_vad.enable", "local_vad.disable", "local_vad.setpausetime", "local_vad.settimeout", "update.ldm.wkup_words"};

    private String getPauseTimeText() {
        // Concatenation with an empty string turns the controller's value into text for the RPC
        // result.
        return "" + this.vadProxy.getPauseTime();
    }

    private String getTimeoutText() {
        return "" + this.vadProxy.getTimeout();
    }

    @Override
    public String getName() {
        return "local_vad";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        this.busClient = getBusClient();
        // initVadProxy must run before refreshSubscriptions, because refreshSubscriptions reads
        // the controller's configurator.
        this.busClient.subscribe(this.subscribedTopics);
        this.busClient.subscribeCall(this.callUrls);
        initVadProxy();
        refreshSubscriptions();
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "onMessage topic = ", topic);
        switch (topic) {
            // Recorder topics are fed as a single array, with null as the second channel.
            case "local_recorder.pcm":
            case "local_recorder.oggpcm":
            case "local_recorder.opuspcm":
                vadProxy.feed((byte[]) args[0], null);
                return;
            case "local_aec.pcm":
                byte[] left = (byte[]) args[0];
                byte[] right = null;
                // args may carry one or two arrays; only a second non-null array selects the
                // two-channel path.
                if (args.length > 1) {
                    right = (byte[]) args[1];
                }
                if (right != null) {
                    vadProxy.feed(right, left);  // 注意这里参数顺序相反，表示是aec的双通道数据
                } else {
                    vadProxy.feed(left, null);
                }
                return;
            case "sys.processor.setPolicy":
                String policy = CompatibleTool.optString((JSONObject) args[0], "policy");
                handlePolicy(policy);
                return;
            case "pickup.switch":
                handlePickup((JSONObject) args[0]);
                return;
            case "local_wakeup.result":
                // The payload is turned into a string here and parsed again as JSON in
                // handleWakeupResult.
                handleWakeupResult(CompatibleTool.toStringSafe(args[0]));
                return;
            case "oneshot.ctrl":
                handleOneshotCtrl((JSONObject) args[0]);
                return;
            case "local.dialog.state":
                handleLocalDialogState((JSONObject) args[0]);
                return;
            case "sys.vad_signal_error":
                handleSignal((JSONObject) args[0]);
                return;
            case "command.kill.vadtimeout":
                vadProxy.killVadTimeout((JSONObject) args[0]);
                return;
            case "sys.cloud_oneshot.second_round":
                handleSecondRound((JSONObject) args[0]);
                return;
            case "local_vad.start":
                vadProxy.start();
                return;
            case "local_vad.stop":
                vadProxy.stopVad(true);
                return;
            case "local_vad.enable":
                vadProxy.enableVad();
                return;
            case "local_vad.disable":
                vadProxy.disableVad();
                return;
            case "local_vad.setpausetime":
                // optInt yields 0 when the key is missing or not numeric, and that 0 is passed on
                // unchanged; the same applies to timeout below.
                int arg = ((JSONObject) args[0]).optInt("pausetime");
                vadProxy.setPauseTime(arg);
                return;
            case "local_vad.settimeout":
                int tmp = ((JSONObject) args[0]).optInt("timeout");
                vadProxy.setTimeout(tmp);
                return;
            case "update.ldm.wkup_words":
                handleWakeupChange();
                return;
        }
    }

    @Override
    public BusClient.RPCResult onCall(String url, Object... args) throws Exception {
        String res;
        Logger.logDebugObjects(TAG, "onCall url = " + url);
        switch (url) {
            case "/local_vad/getpausetime":
                res = getPauseTimeText();
                break;
            case "/local_vad/gettimeout":
                res = getTimeoutText();
                break;
            case "/local_vad/getversion":
                res = vadProxy.getVadInfo();
                break;
            case "/local_vad/dump":
                res = dumpState();
                break;
            default:
                res = "";
        }
        return new BusClient.RPCResult(res);
    }

    @Override
    public void onExit() {
        BusClient busClient = this.busClient;
        // The bus client is null if onJoin never ran; the controller is released even when the bus
        // client is absent.
        if (busClient != null) {
            busClient.unsubscribe(this.subscribedTopics);
            this.busClient.unsubscribeCall(this.callUrls);
        }
        VadController vadCloudProxy = this.vadProxy;
        if (vadCloudProxy != null) {
            vadCloudProxy.release();
        }
    }

    @Override
    public synchronized boolean start() {
        // 仅在节点启用时启动
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public void dump(PrintWriter writer, String string) {
        writer.write(dumpState());
        // The extra string is only logged and is never written into the dump.
        if (!TextUtils.isEmpty(string)) {
            Logger.logFatalObjects(TAG, "dump extra string: -> " + string);
        }
    }

    private String dumpState() {
        Object obj;
        VadController controller = this.vadProxy;
        // Before onJoin there is no controller, so the dump shows "is null" in place of controller
        // info.
        if (controller != null) {
            obj = controller.getVadInfo();
        } else {
            obj = "is null";
        }
        String dump = " \r\n" +
                "---------------------------------------------\r\n" +
                "DUMP OF NODE: " + getName() + "\r\n" +
                "VadProxy : " + obj + "\r\n" +
                "---------------------------------------------";
        Logger.logDebugObjects(TAG, dump);
        return dump;
    }

    private void initVadProxy() {
        // Builds the controller on the node's bus client and logs an initial dump of its state.
        this.vadProxy = new VadController(this.busClient);
        dumpState();
    }

    private void handleWakeupChange() {
        // z always ends up equal to quickstartEnalbe, so the forced oneshot flag mirrors whether
        // quickstart wakeup is configured.
        boolean z = true;
        boolean quickstartEnalbe = LocalKeysConfig.hasWakeupQuickstart();
        boolean oneshotEnable = LocalKeysConfig.isOneshotEnabled();

        Logger.logDebugObjects(TAG, "handleWakeupChangeEvent quickWakeupEnable = " + quickstartEnalbe);
        VadConfig2 configurator = this.vadProxy.getConfigurator();
        if (!quickstartEnalbe) {
            z = false;
        }
        configurator.setOneshotForced(z);
        // Wakeup and dialog topics stay subscribed while either quickstart or oneshot is on and
        // are dropped only when both are off. For example, with quickstart off and oneshot on, the
        // forced flag is cleared but the topics are kept.
        if (quickstartEnalbe) {
            this.busClient.subscribe("local_wakeup.result", "local.dialog.state");
        } else if (!oneshotEnable) {
            this.busClient.unsubscribe("local_wakeup.result", "local.dialog.state");
        }
    }

    private void refreshSubscriptions() {
        // This method only adds subscriptions; removal is done by handleOneshotCtrl and
        // handleWakeupChange.
        boolean isOneshotActive = this.vadProxy.getConfigurator().isOneshotActive();
        Logger.logInfoObjects(TAG, "isOneshotOrQuickStartEnalbe: " + isOneshotActive);
        // Needs both an active oneshot, meaning enabled or forced, and VAD enabled. The configured
        // input topic is then added together with the recorder and wakeup topics.
        if (this.vadProxy.getConfigurator().isOneshotActive() && this.vadProxy.getConfigurator().isVadEnable()) {
            this.busClient.subscribe(this.vadProxy.getConfigurator().getInput(),
                    "local_recorder.opuspcm",
                    "local_recorder.oggpcm",
                    "local_wakeup.result",
                    "local.dialog.state");
        }
    }

    private void handleLocalDialogState(JSONObject dataObj) {
        String type = dataObj.optString("type");
        String dialogState = dataObj.optString("state");
        // stop_then_start events are only logged; otherwise, avatar.silence ends the oneshot run
        // and pauses the VAD timeout.
        if (TextUtils.equals("stop_then_start", type)) {
            Logger.logDebugObjects(TAG, "throw state = " + dialogState);
        } else if (TextUtils.equals(dialogState, "avatar.silence")) {
            this.vadProxy.getConfigurator().setOneshotRunning(false);
            this.vadProxy.pauseVadTimeout();
        }
    }

    private void handleOneshotCtrl(JSONObject data) {
        Logger.logDebugObjects(TAG, "handleOneshotCtrlEvent data = " + data);
        // Any enableStatus other than exactly enable, including a missing one, turns oneshot off.
        boolean oneshotEnable = TextUtils.equals("enable", data.optString("enableStatus"));
        this.vadProxy.getConfigurator().setOneshotEnable(oneshotEnable);
        boolean quickStartEnable = LocalKeysConfig.hasWakeupQuickstart();
        if (oneshotEnable) {
            this.busClient.subscribe("local_wakeup.result", "local.dialog.state");
        } else if (!quickStartEnable) {
            this.busClient.unsubscribe("local_wakeup.result", "local.dialog.state");
        }
    }

    private void handleSignal(JSONObject obj) {
        Logger.logDebugObjects(TAG, "handleSignalEvent", "dataObj", obj);
        // A null payload or a missing controller is logged and otherwise ignored.
        if (this.vadProxy == null || obj == null) {
            Logger.logDebugObjects(TAG, "handleSignalEvent is failed");
        } else {
            this.vadProxy.onVadSignalConfig(obj);
        }
    }

    private void handlePolicy(String policy) {
        Logger.logDebugObjects(TAG, "sys.processor.setPolicy: " + policy);
        // A policy equal to the current duplex mode is ignored with a warning. Any other policy
        // rebuilds the configurator, and subscriptions are then checked again against the rebuilt
        // configurator.
        if (!TextUtils.equals(this.vadProxy.getConfigurator().getDuplexMode(), policy)) {
            this.vadProxy.initConfigurator();
            refreshSubscriptions();
            return;
        }
        Logger.logWarnObjects(TAG, "current policy already is " + policy);
    }

    private void handlePickup(JSONObject obj) {
        String pickup = obj.optString("pickup");
        // An unchanged pickup is ignored; a new one is stored first and the configurator is
        // re-initialized after it.
        if (TextUtils.equals(pickup, this.vadProxy.getConfigurator().getPickup())) {
            Logger.logDebugObjects(TAG, "pickup not changed, ignore " + this.vadProxy.getConfigurator().getPickup());
            return;
        }
        this.vadProxy.getConfigurator().setPickup(pickup);
        this.vadProxy.initConfigurator();
    }


    private void handleWakeupResult(String wakeupResultStr) {
        // The timeout is resumed before parsing, so it resumes even when the payload is not valid
        // JSON.
        this.vadProxy.resumeVadTimeout();
        Logger.logDebugObjects(TAG, "wakeup.result is " + wakeupResultStr);
        try {
            JSONObject wakeupResult = new JSONObject(wakeupResultStr);

            // Cloud Oneshot 缓存
            vadProxy.firstCloudCache.onWakeupResult(wakeupResult);

            String wakeupType = wakeupResult.optString("type");
            String wakeupWord = wakeupResult.optString("word");
            // Quickstart always starts a oneshot run without checking the oneshot setting; major
            // and shadow below require that setting.
            if (wakeupType.equals("quickstart")) {
                // The value scales with the word's length: a 4-character word gives 4 * 32 * 100 *
                // 4 = 51200, and shadow's factor of 3 gives 38400 for the same word.
                int bytesPerWord = wakeupWord.length() * 32 * 100 * 4;
                this.vadProxy.setSignalState(bytesPerWord);
                this.vadProxy.getConfigurator().setOneshotRunning(true);
                return;
            }
            boolean oneshotEnable = LocalKeysConfig.isOneshotEnabled();
            if (wakeupType.equals("major") && oneshotEnable) {
                int bytesPerWord = wakeupWord.length() * 32 * 100 * 4;
                this.vadProxy.setSignalState(bytesPerWord);
                this.vadProxy.getConfigurator().setOneshotRunning(true);
            } else if (wakeupType.equals("shadow") && oneshotEnable) {
                int bytesPerWord = wakeupWord.length() * 32 * 100 * 3;
                this.vadProxy.setSignalState(bytesPerWord);
                this.vadProxy.getConfigurator().setOneshotRunning(true);
            }
        } catch (JSONException jx) {
            AIJavaException.printException(jx);
        }
    }

    private void handleSecondRound(JSONObject obj) {
        // Only arms the flush, and the payload is unused. Cached audio comes out on the next
        // drainWakeup once the cache is READY.
        this.vadProxy.firstCloudCache.requestFlush();
    }
}
