/*
 * A bus node named co_processor that owns the current dialog engine and applies settings that
 * arrive as topics or calls. On joining it subscribes, loads ProcessorConfig, and through
 * CommandHandler chooses the engine from the duplex mode: FullDuplexDialogHandler for full duplex,
 * DialogController otherwise. Its own topics update ProcessorConfig, custom tips or the stored
 * agent settings; every other message is handed to the engine. A setDuplexMode call tears down the
 * engine and builds a new one, then replays kernel.ready and the remembered wakeup and pickup
 * settings so the new engine starts from the same state.
 */
package app.dialog2;

import android.text.TextUtils;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import app.bus2.Logger;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.costtime.NodeEnableChecker;
import app.dialog.control.DialogController;
import app.avatar.session.AgentSettings;
import app.avatar.session.DialogHandler;
import app.prefs.DuplexModes;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import org.json.JSONException;
import org.json.JSONObject;

public class CoProcessorNode extends BaseNode {

    public static final String TAG = LogTags.withProcessorTag("node");
    /**
     * Keeps the latest agent settings so they can be replayed to a newly built engine after a
     * duplex-mode switch.
     */
    public AgentSettings wakeupSettings = new AgentSettings();
    public BusClient busClient;
    /**
     * Replaced each time initDuplexMode runs; null before init and after destroy.
     */
    public DialogHandler engine;
    public CommandHandler handler;

    /**
     * Every topic here needs a matching case in onMessage, or it falls through to the engine. The
     * same array is used to unsubscribe in onExit.
     */
    public String[] subscribedTopics = new String[]{
            "command://player.mode",
            "tip.ctrl",
            "tip.custom_tips",
            "dms.task.operation.enable",
            "update.permanent_skill",
            "agent.settings",
            "wkup.operation.enable",
            "command://vision.wakeup.result"
    };

    public String[] subscribedCalls = new String[]{
            "/co_processor/setDuplexMode",
    };

    // Starts only when this node is enabled; always reports false.
    @Override
    public synchronized boolean start() {
        if(NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        busClient = getBusClient();
        busClient.subscribe(subscribedTopics);
        busClient.subscribeCall(subscribedCalls);
        // init must come after busClient is assigned, because initDuplexMode publishes on the bus
        // client and passes it to the new engine.
        init();
    }

    @Override
    public void onExit() {
        // busClient is only assigned in onJoin, so it is still null if the node never joined.
        if (busClient != null) {
            busClient.unsubscribe(subscribedTopics);
            busClient.unsubscribeCall(subscribedCalls);
        }
        destroy();
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        // Each payload is read as a JSONObject from args[0], except update.permanent_skill, which
        // takes the string form of args[0].
        switch (topic) {
            case "command://player.mode":
                handler.applyPlayerMode((JSONObject) args[0]);
                break;
            case "tip.ctrl":
                handler.applyTipCtrl((JSONObject) args[0]);
                break;
            case "tip.custom_tips":
                setCustomTips((JSONObject) args[0]);
                break;
            case "dms.task.operation.enable":
                handleTaskOperationEnable((JSONObject) args[0]);
                break;
            case "update.permanent_skill":
                updatePermanentSkill(args[0].toString());
                break;
            case "agent.settings":
                handleAgentSettings(topic, (JSONObject) args[0]);
                break;
            case "wkup.operation.enable":
                handleWakeupOperationEnable((JSONObject) args[0]);
                break;
            case "command://vision.wakeup.result":
                handleVisionWakeup((JSONObject) args[0]);
                break;
            default:
                // Any other topic goes to the current dialog engine.
                if(engine != null) {
                    engine.logEvent(topic, args);
                }
        }
    }

    @Override
    public BusClient.RPCResult onCall(String func, Object... args) throws Exception {
        Logger.logDebugObjects(TAG, "onCall url = " + func);
        // The reply is always an empty result; unknown functions are ignored.
        BusClient.RPCResult result = new BusClient.RPCResult("");
        switch (func) {
            case "/co_processor/setDuplexMode":
                handler.applyDuplexMode((JSONObject) args[0]);
                break;
            default:
                break;
        }
        return result;
    }

    private void destroy() {
        Logger.logDebugObjects(TAG, "destory...");
        // Drops the engine reference and clears the stored agent settings, so a later join starts
        // without them.
        if (engine != null) {
            engine.onStart();
            engine = null;
        }

        if (wakeupSettings != null) {
            wakeupSettings.clear();
        }
    }

    private void handleAgentSettings(String topic, JSONObject obj) {
        // The engine sees the change first, and then wakeupSettings records it for replay after a
        // mode switch.
        if (engine != null) {
            engine.logEvent(topic, new Object[]{obj});
        }
        wakeupSettings.onSettingChanged(obj);
    }

    /**
     * Order matters: custom tips come from config first, loadConfig then sets the configured
     * duplex mode, and only after that can initDuplexMode restore the saved mode and build the
     * engine. Malformed CUSTOM_TIPS JSON is ignored, and no tips are set.
     */
    private void init() {
        Logger.logDebugObjects(TAG, "init begin...");
        handler = new CommandHandler();
        String jsonString = PlayerConfig.getInstance().getStringConfig("CUSTOM_TIPS");
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                setCustomTips(new JSONObject(jsonString));
            }
        } catch (JSONException e) {
            //ignore
        }

        ProcessorConfig.getInstance().loadConfig();
        handler.initDuplexMode();
        Logger.logDebugObjects(TAG, "init success...");
    }

    private void updatePermanentSkill(String updateSkillsObj) {
        Logger.logDebugObjects(TAG, "updatePermanentSkill = " + updateSkillsObj);
        ProcessorConfig.getInstance().updateSkills(updateSkillsObj);
    }

    /**
     * Works on the outer node's engine, settings and bus client through the static accessors at
     * the end of the class.
     */
    public class CommandHandler {

        /**
         * When the requested mode equals the current one, this only logs. Otherwise the old engine
         * gets a close message that keeps speech playing, the new mode is set and persisted, and
         * initDuplexMode swaps the engine. getEngine calls after that point reach the new engine.
         */
        public void applyDuplexMode(JSONObject jsonObject) {
            Logger.logDebugObjects(TAG, "setCurrentDuplexMode = " + jsonObject);
            String currentDuplexMode = jsonObject.optString("duplexMode");
            Logger.logDebugObjects(TAG, "setDuplexMode = " + currentDuplexMode + ", currentDuplexMode = "
                    + ProcessorConfig.getInstance().getDuplexMode());
            if (TextUtils.equals(ProcessorConfig.getInstance().getDuplexMode(), currentDuplexMode)) {
                Logger.logDebugObjects(TAG, "DUPLEX_MODE not change");
            } else {
                getEngine(CoProcessorNode.this).logEvent("dialog.ctrl", new Object[]{ProcessorJsonBuilder.buildRemainSpeaking("close", true)});

                ProcessorConfig.getInstance().setDuplexMode(currentDuplexMode);

                LocalKeysStore.getInstance().saveKey("/local_keys/processor/policy", ProcessorConfig.getInstance().getDuplexMode());

                initDuplexMode();

                getEngine(CoProcessorNode.this).logEvent("kernel.ready", new Object[0]);

                // The new engine has not seen earlier agent.settings messages, so the stored
                // wakeup and pickup settings are sent again; a null value means none was stored.
                JSONObject wakeupSetting = getWakeupSettings(CoProcessorNode.this).getWakeupSetting();

                if (wakeupSetting != null) {
                    Logger.logDebugObjects(TAG, "reset wakeup setting = " + wakeupSetting);
                    getEngine(CoProcessorNode.this).logEvent("agent.settings", new Object[]{wakeupSetting});
                }

                JSONObject pickupSetting = getWakeupSettings(CoProcessorNode.this).getPickupSetting();
                if (pickupSetting != null) {
                    Logger.logDebugObjects(TAG, "reset pickup setting = " + pickupSetting);
                    getEngine(CoProcessorNode.this).logEvent("agent.settings", new Object[]{pickupSetting});
                }

                // The new mode is announced on the bus only after the engine is built and has been
                // given its settings.
                SysTopicUtil.publishSysProcessorSetPolicy(getNodeBusClient(CoProcessorNode.this), ProcessorConfig.getInstance().getDuplexMode());
            }
        }

        public void applyPlayerMode(JSONObject jsonObject) {
            Logger.logDebugObjects(TAG, "setPlayerMode mode = " + jsonObject);
            // optInt returns 0 when mode is missing, so a missing mode also turns playerScience
            // on; any other number turns it off.
            int mode = jsonObject.optInt("mode");
            ProcessorConfig.getInstance().setPlayerScience(mode == 0);
            Logger.logDebugObjects(TAG, "isPlayerSience = " + ProcessorConfig.getInstance().isPlayerScience());
        }

        public void applyTipCtrl(JSONObject jsonObject) {
            Logger.logDebugObjects(TAG, "setTipCtrl = " + jsonObject);
            String status = jsonObject.optString("status");
            // Only status close turns tips off; any other value, or a missing status, sets
            // closeTips back to false.
            ProcessorConfig.getInstance().setCloseTips(TextUtils.equals(status, "close"));
            Logger.logDebugObjects(TAG, "mConfig.CLOSE_TIPS = " + ProcessorConfig.getInstance().isCloseTips());
        }

        /**
         * A non-empty stored mode overrides the configured one. Either way the effective mode is
         * written back, so the store always holds the mode in use. Example: with HALF_DUPLEX
         * configured and nothing stored, HALF_DUPLEX is saved.
         */
        public void restoreDuplexMode() {
            String duplexMode = LocalKeysStore.getInstance().getString("/local_keys/processor/policy");
            if (!TextUtils.isEmpty(duplexMode)) {
                ProcessorConfig.getInstance().setDuplexMode(duplexMode);
            }
            LocalKeysStore.getInstance().saveKey("/local_keys/processor/policy", ProcessorConfig.getInstance().getDuplexMode());
            Logger.logDebugObjects(TAG, "initDuplexMode, DUPLEX_MODE = " + ProcessorConfig.getInstance().getDuplexMode());
        }

        /**
         * Discards any current engine, resolves the mode, publishes it on the bus, and then
         * creates the matching engine.
         */
        public void initDuplexMode() {
            if (getEngine(CoProcessorNode.this) != null) {
                getEngine(CoProcessorNode.this).onStart();
                setEngine(CoProcessorNode.this,null);
            }
            Logger.logDebugObjects(TAG, "init...");
            restoreDuplexMode();
            Logger.logDebugObjects(TAG, "processor init, DUPLEX_MODE = " + ProcessorConfig.getInstance().getDuplexMode());

            SysTopicUtil.publishSysDuplexMode(getNodeBusClient(CoProcessorNode.this), ProcessorConfig.getInstance().getDuplexMode());
            // DuplexModes.isFullDuplex alone decides the engine class; every mode it rejects gets
            // a DialogController.
            if (DuplexModes.isFullDuplex(ProcessorConfig.getInstance().getDuplexMode())) {
                setEngine(CoProcessorNode.this,new app.core.dialog.processor.dm.DialogHandler(getNodeBusClient(CoProcessorNode.this)));
            } else {
                setEngine(CoProcessorNode.this,new DialogController(getNodeBusClient(CoProcessorNode.this)));
            }
            Logger.logErrorObjects(TAG, "sdk version =", ProcessorConfig.ddsSdkVersion, ", duicore version =", LocalKeysConfig.getDuicoreVersion());
        }
    }

    private void setCustomTips(JSONObject customTips) {
        TipsManager.setCustomTips(customTips);
    }

    private void handleVisionWakeup(JSONObject dataObj) {
        // optBoolean gives false when wakeup is missing, so such messages are ignored. A true
        // wakeup is forwarded as a local wakeup of type partner, and only while the engine reports
        // an active dialog.
        boolean wakeup = dataObj.optBoolean("wakeup");
        Logger.logDebugObjects(TAG, "handleVisionWakeup dataObj = " + dataObj);
        if (wakeup) {
            if (engine != null && !engine.getDialogState().isSilence()) {
                Logger.logDebugObjects(TAG, "do vison wakeup...");
                JSONObject param = JsonUtils.newBuilder().put("type", "partner").build();
                if (engine != null) {
                    engine.logEvent("local_wakeup.result", new Object[]{param});
                }
            }
        }
    }

    private void handleWakeupOperationEnable(JSONObject jsonObject) {
        Logger.logDebugObjects(TAG, "handleWakeupRetOperationEnable", jsonObject);
        // Only state enable turns the flag on; anything else, including a missing key, turns it
        // off.
        boolean enable = TextUtils.equals(jsonObject.optString("state"), "enable");
        ProcessorConfig.getInstance().setWakeupOperationEnabled(enable);
    }

    private void handleTaskOperationEnable(JSONObject jsonObject) {
        Logger.logDebugObjects(TAG, "taskOperationEnable = " + jsonObject);
        // A missing enable key reads as false.
        boolean enable = jsonObject.optBoolean("enable");
        ProcessorConfig.getInstance().setTaskOperationEnabled(enable);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors take the node as a parameter; CommandHandler uses them to reach the
     * outer instance's fields.
     */
    public static DialogHandler getEngine(CoProcessorNode CoProcessorNode) {
        return CoProcessorNode.engine;
    }

    public static DialogHandler setEngine(CoProcessorNode CoProcessorNode, DialogHandler engine) {
        CoProcessorNode.engine = engine;
        return engine;
    }

    public static AgentSettings getWakeupSettings(CoProcessorNode CoProcessorNode) {
        return CoProcessorNode.wakeupSettings;
    }

    public static BusClient getNodeBusClient(CoProcessorNode CoProcessorNode) {
        return CoProcessorNode.busClient;
    }

    @Override
    public String getName() {
        // This is also the name start passes to NodeEnableChecker.
        return "co_processor";
    }
}
