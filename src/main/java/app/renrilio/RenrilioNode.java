/*
 * Bridges bus traffic to a RenrilioManager for local voiceprint work. Joining subscribes to the
 * start, stop and enable commands and to the getMode RPC. A RenrilioInitializer then resolves the
 * pickup mode and mic type and builds the manager. The PCM and wakeup-result topics are subscribed
 * only while a REGISTER, APPEND, UPDATE or TEST intent runs, and stopping unsubscribes them before
 * cancelling the manager. Every operation first checks that the manager exists and only logs when
 * it does not.
 */
package app.renrilio;

import android.text.TextUtils;

import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.PrintWriter;

import org.json.JSONObject;

/**
 * Local voiceprint node: routes bus commands and audio to the {@link RenrilioManager}.
 * Single responsibility: renrilio lifecycle orchestration.
 */
public class RenrilioNode extends BaseNode {
    public final String nodeName = LogTags.withRenrilioTag("node");
    public boolean enabled = true;
    public RenrilioManager renrilioProxy;
    public RenrilioInitializer innerInit;
    public String[] topics = {
        "command://renrilio.start_intent",
        "command://renrilio.stop",
        "sys.renrilio.enable"
    };

    @Override
    public String getName() {
        return "local_renrilio";
    }

    @Override
    public void dump(PrintWriter pw) {
        pw.println("renrilioProxy:\t" + (renrilioProxy != null ? renrilioProxy.getConfigInfo() : "is null"));
    }

    @Override
    public String getAddress() {
        return PlayerConfig.getInstance().getStringConfig("LBRIDGE_ADDR");
    }

    @Override
    public BusClient.RPCResult onCall(String route, Object... args) throws Exception {
        // Only /local_renrilio/getMode has an answer. Any other route returns an RPCResult with an
        // empty string.
        Logger.logDebugObjects(nodeName, "onCall url = " + route);
        String result = "";
        switch (route) {
            case "/local_renrilio/getMode":
                result = getRenrilioMode();
                break;
            default:
                break;
        }
        return new BusClient.RPCResult(result);
    }

    @Override
    public void onExit() {
        // The inner topics are released here as well, because an intent may still hold them at
        // exit.
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(topics);
            bc.unsubscribeCall("/local_renrilio/getMode");
        }
        if (innerInit != null) {
            innerInit.releaseTopics();
        }
        if (renrilioProxy != null) {
            renrilioProxy.release();
        }
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(topics);
        bc.subscribeCall("/local_renrilio/getMode");
        initInner();
    }

    @Override
    public synchronized boolean start() {
        // The enabled flag is overwritten from the node checker on each start, and start always
        // returns false.
        enabled = NodeEnableChecker.isNodeEnabled(getName());
        if (enabled) {
            super.start();
        }
        return false;
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        Logger.logSampledDefault(Logger.getCallerTag(), nodeName, "onMessage topic = ", topic);
        switch (topic) {
            case "command://renrilio.stop":
                stopRenrilio();
                break;

            case "command://renrilio.start_intent":
                startRenrilioIntent(CompatibleTool.toBean(args[0], RenrilioIntent.class));
                break;

            case "local_renrilio.pcm":
                feed((byte[]) args[0]);
                break;

            case "local_wakeup.renrilio_result":
                setWakeupResult(CompatibleTool.toStringSafe(args[0]));
                break;
            case "sys.renrilio.enable":
                // A missing "enable" key counts as true. Turning it off stops any running renrilio
                // session.
                enabled = CompatibleTool.getBoolean((JSONObject) args[0], "enable", true);
                if (!enabled) {
                    stopRenrilio();
                }
                break;

            default:
                break;
        }
    }

    private boolean checkProxy(String method) {
        // The manager is built in onJoin, so before join every public operation returns early with
        // a fatal log.
        boolean ready = renrilioProxy != null;
        if (!ready) {
            Logger.logFatalObjects(nodeName, "mRenrilioProxy is null when call " + method);
        }
        return ready;
    }

    private void initInner() {
        innerInit = new RenrilioInitializer();
        innerInit.init();
    }

    public void stopRenrilio() {
        if (!checkProxy("stopRenrilio")) return;
        // innerInit is non-null here because the proxy is only ever created by it.
        innerInit.releaseTopics();
        renrilioProxy.cancel();
    }

    public void startRenrilioIntent(RenrilioIntent intent) {
        if (!checkProxy("startRenrilioIntent")) return;
        // Stopping first unsubscribes topics left from any earlier session, so only the listed
        // actions re-acquire PCM and wakeup-result delivery. Other actions and a null intent are
        // still passed to start, without those topics.
        stopRenrilio();
        if (intent != null && (intent.getAction() == RenrilioIntent.Action.REGISTER
            || intent.getAction() == RenrilioIntent.Action.APPEND
            || intent.getAction() == RenrilioIntent.Action.UPDATE
            || intent.getAction() == RenrilioIntent.Action.TEST)) {
            innerInit.acquireTopics();
        }
        renrilioProxy.start(intent);
    }

    public void release() {
        Logger.logDebugObjects(nodeName, "release begin...");
        stop();
        Logger.logDebugObjects(nodeName, "release success...");
    }

    private String bytesToString(byte[] bytes) {
        return bytes != null ? new String(bytes) : null;
    }

    public String getRenrilioMode() {
        // Returns an empty string when no manager exists; otherwise returns the manager's model
        // query result.
        if (!checkProxy("getRenrilioMode")) return "";
        return renrilioProxy.queryModel();
    }

    public void feed(byte[] buffer) {
        if (!checkProxy("feed")) return;
        renrilioProxy.feed(buffer);
    }

    public void setWakeupResult(String wakeupResult) {
        if (!checkProxy("setWakeupResult")) return;
        // Empty or null wakeup results are not forwarded.
        if (!TextUtils.isEmpty(wakeupResult)) {
            renrilioProxy.notifyWakeupResult(wakeupResult);
        }
    }

    /**
     * Resolves the hardware settings, creates the manager and subscribes the per-session topics,
     * using the outer node's bus client.
     */
    private class RenrilioInitializer {
        public int micType = 0;
        public String mode;
        public String pickup;
        public String[] topics = {"local_renrilio.pcm", "local_wakeup.renrilio_result"};

        public String getPickup() {
            return pickup;
        }

        public void setPickup(String pickup) {
            this.pickup = pickup;
        }

        public void init() {
            Logger.logDebugObjects(nodeName, "InnerInit.init start...");
            initHw();
            createProxy();
            Logger.logDebugObjects(nodeName, "InnerInit.init end...");
        }

        private void initHw() {
            initPickup();
            micType = PlayerConfig.getInstance().getMicTypeWithUserConfig(pickup);
            Logger.logDebugObjects(nodeName, "initHw : mHw = " + micType);
        }

        private void initPickup() {
            // The pickup is looked up only if it is not already set. With no global config it
            // falls back to "near", and the mic type is derived from whichever value results.
            if (TextUtils.isEmpty(pickup)) {
                GlobalConfig globalConfig = ConfigManager.getInstance().getGlobalConfig();
                pickup = (globalConfig != null) ? globalConfig.getPickupStr() : "near";
                Logger.logDebugObjects(nodeName, "initPickup : mPickup = " + pickup);
            }
        }

        private void createProxy() {
            // Any previous manager is released and cleared before a new one is built with the
            // current micType.
            if (RenrilioNode.this.renrilioProxy != null) {
                RenrilioNode.this.renrilioProxy.release();
                RenrilioNode.this.renrilioProxy = null;
            }
            RenrilioNode.this.renrilioProxy = new RenrilioManager(getBusClient(), micType);
        }

        private void subscribeTopics() {
            // Both subscribe and unsubscribe skip silently when the node has no bus client.
            if (RenrilioNode.this.bc != null) {
                RenrilioNode.this.bc.subscribe(topics);
            }
        }

        public void acquireTopics() {
            subscribeTopics();
        }

        private void unsubscribeTopics() {
            if (RenrilioNode.this.bc != null) {
                RenrilioNode.this.bc.unsubscribe(topics);
            }
        }

        public void releaseTopics() {
            unsubscribeTopics();
        }
    }
}
