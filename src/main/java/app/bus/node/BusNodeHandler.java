/*
 * Bus handler that moves incoming calls and messages off the bus thread onto the node's inner
 * thread. Messages are queued without waiting. RPC calls queue an RpcCallTask, block until its
 * latch is released, and then take the result from the node's shared result map.
 */
package app.bus.node;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class BusNodeHandler implements BusClient.Handler {
    public final BaseNode node;

    private static final AtomicLong sNextMark = new AtomicLong();

    public BusNodeHandler(BaseNode node) {
        this.node = node;
    }

    @Override
    public BusClient.RPCResult onCall(String methodName, final Object... args) throws Exception {
        final long mark = sNextMark.incrementAndGet();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        node.mInnerThread.postTask(new RpcCallTask(this, methodName, args,
                mark, countDownLatch));
        // Waits at most five seconds. The map is read whether or not the task finished, and the
        // entry is removed afterwards so the map does not keep it.
        countDownLatch.await(5L, TimeUnit.SECONDS);
        final BusClient.RPCResult rpcResult = (BusClient.RPCResult) node.mRpcResultMap.get(mark);
        node.mRpcResultMap.remove(mark);
        return rpcResult;
    }

    @Override
    public void onMessage(final String methodName, final Object... args) throws Exception {
        node.mInnerThread.postTask(new MessageDispatchTask(this, methodName, args));
    }
}
