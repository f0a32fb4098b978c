/*
 * Runnable that performs one RPC on the node's inner thread. It stores the result in the node's
 * result map under the caller's timestamp key and then releases the caller's latch. If onCall
 * throws, the exception is posted and the latch is still counted down, so BusNodeHandler.onCall
 * does not wait out its full timeout.
 */
package app.bus.node;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import java.util.concurrent.CountDownLatch;

public class RpcCallTask implements Runnable {
    public final BusNodeHandler owner;
    public final String methodName;
    public final Object[] args;
    public final long timestamp;
    public final CountDownLatch latch;

    public RpcCallTask(BusNodeHandler owner, String methodName, Object[] args, long timestamp, CountDownLatch latch) {
        this.owner = owner;
        this.methodName = methodName;
        this.args = args;
        this.timestamp = timestamp;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            BusClient.RPCResult rpcResult = owner.node.onCall(methodName, args);
            owner.node.mRpcResultMap.put(timestamp, rpcResult);
        } catch (Exception e) {
            AIJavaException.postException(e);
        } finally {
            latch.countDown();
        }
    }
}
