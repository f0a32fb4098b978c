/*
 * Startup sequence run on the node's inner thread: onCreate, then a BusClient bound to that
 * thread's handler, then a subscription to bus.event, then onJoin.
 */
package app.bus.node;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

/**
 * node 启动任务
 */
public class NodeStartTask implements Runnable {

    public final BaseNode node;

    /**
     * @param node BaseNode对象
     */
    public NodeStartTask(BaseNode node) {
        this.node = node;
    }

    @Override
    public void run() {
        try {
            node.onCreate();
            node.bc = new BusClient(node.getName(), node.mBCHandler,
                    node.mInnerThread.handler);
            node.bc.subscribe("bus.event");
            node.onJoin();
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
        // These lines run even if startup threw, so a thread waiting on mCountDownLatch is always
        // released.
        node.mIsRunning = true;
        node.mCountDownLatch.countDown();
    }
}
