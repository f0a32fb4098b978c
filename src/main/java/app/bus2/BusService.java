/*
 * The contract a local bus subscriber implements: a name, join, stop and exit hooks, a bus client
 * handler, and callbacks for messages and calls.
 */
package app.bus2;

import com.quavador.dui.BusClient;

/**
 * 本地业务接口，创建订阅者时实现 {@link #onMessage(String, byte[][])}
 *
 */

public interface BusService {

    /**
     * @return 订阅者名称
     */
    String getName();

    void onJoin();

    boolean stop();

    void onExit();

    BusClient.Handler getBcHandler();

    void onMessage(String topic, byte[]... objs) throws Exception;

    BusClient.RPCResult onCall(String topic, byte[]... objs) throws Exception;
}
