/*
 * Runs one synchronous bus call on a worker thread. It invokes the handler's onCall and stores the
 * result in the bus's result map under callId. It then reports the elapsed time and counts down
 * the latch so that the waiting caller can read the stored result.
 */
package app.bus2;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import java.util.concurrent.CountDownLatch;

public class RpcTask implements Runnable {
    public final BusManager bus;
    public final BusService handler;
    public final String topic;
    public final Object[] args;
    public final long callId;
    public final String tag;
    public final CountDownLatch latch;

    public RpcTask(BusManager cls, BusService handler, String topic, Object[] args, long callId, String tag, CountDownLatch latch) {
        this.bus = cls;
        this.handler = handler;
        this.topic = topic;
        this.args = args;
        this.callId = callId;
        this.tag = tag;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();
            BusClient.RPCResult result = handler.getBcHandler().onCall(topic, args);
            if (result == null) {
                // A null result becomes an empty RPCResult, so a waiter that is released always
                // finds a non-null entry.
                result = new BusClient.RPCResult("");
            }
            // The result is stored before countDown, so it is visible to the waiter once the latch
            // opens.
            bus.rpcResults.put(callId, result);
            long dis = System.currentTimeMillis() - start;
            bus.worker.onCostReported(topic, tag, dis);
        } catch (Exception e) {
            AIJavaException.printException(e);
        } finally {
            latch.countDown();
        }
    }
}
