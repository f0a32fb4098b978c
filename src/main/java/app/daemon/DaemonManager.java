/*
 * Owns one Bootloader and one LocalDaemonNode and routes bus events between them. Construction
 * loads Lua keys into LocalKeysStore and starts the node immediately; the node later fills in
 * busClient and calls init. A finished auth with state success triggers onAuthSuccess, finished
 * updates go to onUpdateFinish, and the agent event update.start requests an update. The static
 * methods take the instance as an explicit argument, which lets the node reach the private
 * handlers.
 */
package app.daemon;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONObject;

public class DaemonManager {
    public Bootloader bootloader = new Bootloader();
    public BusClient busClient;
    public static final String daemonTag = LogTags.withDaemonTag("node");
    public BaseNode node;

    // topics that the daemon node listens to
    public String[] mTopics = {
            "local_update.finish",
            "local_auth.finish",
            "agent.event"};

    public DaemonManager() {
        node = new LocalDaemonNode(this);
        startNode();
    }

    /**
     * Any exception from loading keys or starting the node is logged and swallowed. The manager is
     * still constructed, with a node that may not be running.
     */
    private void startNode() {
        try {
            LocalKeysStore.getInstance().loadLuaKeys();

            Logger.logDebugObjects(daemonTag, "init DaemonNode...");
            node.start();

            Logger.logDebugObjects(daemonTag, "init DaemonNode success...");
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    public static BusClient getBusClient(DaemonManager $this) {
        return $this.busClient;
    }

    public static String[] getTopics(DaemonManager $this) {
        return $this.mTopics;
    }

    public static Bootloader getBootloader(DaemonManager $this) {
        return $this.bootloader;
    }

    public static BusClient setBusClient(DaemonManager $this, BusClient busClient) {
        $this.busClient = busClient;
        return busClient;
    }

    /**
     * Only the exact state success advances the boot; any other state produces no action.
     */
    private void handleAuthFinish(JSONObject params) {
        if (TextUtils.equals(params.optString("state"), "success")) {
            bootloader.onAuthSuccess();
        }
    }

    public static void dispatchAuthFinish(DaemonManager $this, JSONObject params) {
        $this.handleAuthFinish(params);
    }

    private void handleUpdateEvent(JSONObject params) {
        Logger.logDebugObjects(daemonTag, "handleUpdateEvent data = " + params);
        // A null payload is logged and dropped before it can reach onUpdateFinish, which calls
        // optString on it.
        if (params == null) {
            Logger.logFatalObjects(daemonTag, "handleUpdateEvent error . invalid bus event");
            return;
        }
        bootloader.onUpdateFinish(params);
    }

    public static void dispatchUpdateFinish(DaemonManager $this, JSONObject params) {
        $this.handleUpdateEvent(params);
    }

    private void handleAgentEvent(JSONObject params) {
        if (params == null) {
            Logger.logFatalObjects(daemonTag, "handleAgentEvent error . invalid bus event");
            return;
        }
        Logger.logDebugObjects(daemonTag, "handleAgentEvent data = " + params);
        String event = params.optString("event");
        // optString returns an empty string when event is absent, so a missing event lands in the
        // default branch.
        switch (event) {
            case "update.start":
                bootloader.requestUpdate();
                break;
            default:
                Logger.logInfoObjects(daemonTag, "Not Support agent event -> " + event);
        }
    }

    public static void dispatchAgentEvent(DaemonManager $this, JSONObject params) {
        $this.handleAgentEvent(params);
    }

}
