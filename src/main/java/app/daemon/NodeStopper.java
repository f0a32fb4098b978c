/*
 * Stops one node on a worker thread for Bootloader.releaseJavaNodes, then adds the stopped node to
 * the owner's registry and logs its name.
 */
package app.daemon;

import app.bus2.Logger;

import com.quavador.dui.BaseNode;

public class NodeStopper implements Runnable {
    public final BaseNode node;
    public final String nodeName;
    public final Bootloader owner;

    public NodeStopper(Bootloader context, BaseNode node, String nodeName) {
        this.owner = context;
        this.node = node;
        this.nodeName = nodeName;
    }

    @Override
    public void run() {
        node.stop();
        owner.nodeRegistry.addNode(node);
        Logger.logDebugObjects(Bootloader.logTag, nodeName + " stop success...");
    }
}
