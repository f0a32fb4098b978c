/*
 * Bus handler that calls the node directly on the bus thread. It posts any exception to
 * AIJavaException instead of letting it reach the bus.
 */
package app.bus.node;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

public class SafeBusHandler implements BusClient.Handler {
    public final BaseNode node;

    public SafeBusHandler(BaseNode node) {
        this.node = node;
    }

    @Override
    public BusClient.RPCResult onCall(String methodName, Object... args) throws Exception {
        try {
            return node.onCall(methodName, args);
        } catch (Exception e) {
            AIJavaException.postException(e);
            // A failed call still answers the caller, with a newly built RPCResult instead of an
            // exception.
            return new BusClient.RPCResult("");
        }
    }

    @Override
    public void onMessage(String methodName, Object... args) throws Exception {
        try {
            node.onMessage(methodName, args);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }
}
