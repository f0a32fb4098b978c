/*
 * Runnable that delivers one bus message to the node's onMessage on whatever thread runs it.
 * BusNodeHandler queues it on the node's inner thread, and any exception is posted to
 * AIJavaException instead of propagating.
 */
package app.bus.node;

import com.quavador.dui.manager.AIJavaException;

public class MessageDispatchTask implements Runnable {
    public final BusNodeHandler handler;
    public final String methodName;
    public final Object[] args;

    public MessageDispatchTask(BusNodeHandler handler, String methodName, Object[] args) {
        this.handler = handler;
        this.methodName = methodName;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            handler.node.onMessage(methodName, args);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }
}
