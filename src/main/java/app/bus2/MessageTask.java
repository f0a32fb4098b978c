/*
 * A Runnable that delivers one bus message on a worker thread. It logs the receipt under source
 * plus suffix, passes topic and arguments to the subscriber handler's onMessage, then reports the
 * elapsed milliseconds to the bus worker under source alone. Exceptions are printed and swallowed,
 * so a throwing handler skips the timing report.
 */
package app.bus2;

import com.quavador.dui.manager.AIJavaException;

/**
 * 把消息分发给订阅者，并记录处理耗时。
 */
public class MessageTask implements Runnable {
    public final BusManager bus;
    public final String source;
    public final String suffix;
    public final String topic;
    public final Object[] args;
    public final BusService handler;

    public MessageTask(BusManager cls, String source, String suffix, String topic, Object[] args, BusService handler) {
        this.bus = cls;
        this.source = source;
        this.suffix = suffix;
        this.topic = topic;
        this.args = args;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();
            BusLog.logReceive(source + suffix, topic, args);
            handler.getBcHandler().onMessage(topic, args);
            long dis = System.currentTimeMillis() - start;
            bus.worker.onCostReported(topic, source, dis);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }
}
