/*
 * Starts one node, then passes it to addNode on the object Bootloader.registryOf returns for the
 * task. The node is registered even when its start declines to run, since the return value is
 * ignored, and the log follows only when both calls return normally.
 */
package app.daemon;

import app.bus2.Logger;

import com.quavador.dui.BaseNode;

public class NodeStartTask implements Runnable {

    // methods
    @Override
    public void run() {
        node.start();
        task.nodeRegistry.addNode(node);
        Logger.debug(Bootloader.getLogTag(), new StringBuilder()
                .append(nodeName)
                .append(" start success...")
                .toString());
    }

    // construct
    public NodeStartTask(Bootloader task, BaseNode node, String nodeName) {
        this.task = task;
        this.node = node;
        this.nodeName = nodeName;
    }

    // fields
    public final Bootloader task;
    public final BaseNode node;
    public final String nodeName;
}
