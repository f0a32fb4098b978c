/*
 * Bus node named local_daemon that links DaemonManager to the bus. On join it stores bc in the
 * manager, subscribes to the manager's topics and initializes the bootloader. Messages on the
 * three topics are forwarded to the manager with their first argument cast to JSONObject. On exit
 * it unsubscribes and resets the bootloader.
 */
package app.daemon;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;

public class LocalDaemonNode extends BaseNode {
    public final DaemonManager owner;

    public LocalDaemonNode(DaemonManager manager) {
        this.owner = manager;
    }

    @Override
    public String getName() {
        return "local_daemon";
    }

    @Override
    public String getAddress() {
        return PlayerConfig.getInstance().getStringConfig("LBRIDGE_ADDR");
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        // Any other topic falls through with no action. A first argument that is not a JSONObject
        // throws ClassCastException out of onMessage.
        switch (topic) {
            case "local_auth.finish":
                DaemonManager.dispatchAuthFinish(owner, (JSONObject) args[0]);
                break;
            case "local_update.finish":
                DaemonManager.dispatchUpdateFinish(owner, (JSONObject) args[0]);
                break;
            case "agent.event":
                DaemonManager.dispatchAgentEvent(owner, (JSONObject) args[0]);
                break;
        }
    }

    @Override
    public void onExit() {
        BusClient busClient = this.bc;
        if (null != busClient) {
            busClient.unsubscribe(DaemonManager.getTopics(owner));
        }
        if (null != DaemonManager.getBootloader(owner)) {
            DaemonManager.getBootloader(owner).reset();
        }
    }

    @Override
    public void onJoin() {
        // The manager's client must be set before init runs, because init reads it back through
        // getBusClient.
        DaemonManager.setBusClient(owner, bc);
        bc.subscribe(DaemonManager.getTopics(owner));
        DaemonManager.getBootloader(owner).init(DaemonManager.getBusClient(owner));
    }
}
