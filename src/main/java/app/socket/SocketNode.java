/*
 * Bus node named "socket" that owns one SocketProxy. onJoin creates the proxy and attaches the
 * node's bus client, onMessage hands each incoming topic to it for the inner socket bus, and
 * onExit releases it. start runs the base start only when NodeEnableChecker enables the node.
 */
package app.socket;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;

import app.bus2.Logger;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

public class SocketNode extends BaseNode {
    public static final String NODE_NAME = LogTags.withSocketTag("node");
    public BusClient busClient;
    public SocketProxy proxy;

    @Override
    public String getName() {
        return "socket";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public BusClient.RPCResult onCall(String topic, Object... parts) throws Exception {
        // Calls are not served by this node; it returns an empty result rather than throwing.
        Logger.logWarnObjects(NODE_NAME, "should not call this function");
        return new BusClient.RPCResult("");
    }

    @Override
    public void onExit() {
        super.onExit();
        // When the checker reports the node disabled, cleanup is skipped and the proxy is left as
        // is.
        if (!NodeEnableChecker.isNodeEnabled(getName())) {
            return;
        }

        if (null != proxy) {
            proxy.release();
            // Dropping the reference makes later onMessage calls skip dispatch instead of reaching
            // a released proxy.
            proxy = null;
        }
        busClient = null;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        busClient = getBusClient();
        proxy = new SocketProxy();
        proxy.attach(busClient);
    }

    @Override
    public void onMessage(String topic, Object... parts) throws Exception {
        Logger.logDebugObjects(NODE_NAME, "onMessage topic = ", topic);
        if (null != proxy) {
            proxy.dispatch(topic, parts);
        }
    }

    @Override
    public synchronized boolean start() {
        // Returns false in both branches; the check only decides whether the base start runs.
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }
}
