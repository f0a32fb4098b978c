/*
 * Receives messages from clients of the inner socket bus and turns them into actions on the owning
 * SocketProxy. receive switches on the numeric type. Two types carry topic names to subscribe or
 * unsubscribe. Four share one path that reads an action word and a topic from the first two parts.
 * Any other type is only logged. Replies to requests go back to the sending client through the
 * proxy's inner bus.
 */
package app.socket;

import android.util.Log;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.lasaBus;

import app.bus2.Logger;

import java.util.Arrays;

public class SocketCallback extends lasaBus.lasa_callback {
    /**
     * Every action is routed back into this proxy, which created the callback and passed itself
     * in.
     */
    public final SocketProxy proxy;

    public SocketCallback(SocketProxy proxy) {
        super();
        this.proxy = proxy;
    }

    @Override
    public int receive(long handle, int handleind, String clientName, byte[][] parts) {
        Logger.logDebugObjects(SocketProxy.TAG, "receive type = " + handleind + ", clientName = " + clientName);
        switch (handleind) {
            // outer client subscribes topics
            case 11: {
                // A null or empty list subscribes nothing but still returns 0. Each part is
                // decoded with the platform default charset.
                if (null != parts && parts.length > 0) {
                    String[] subscribe = new String[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        subscribe[i] = new String(parts[i]);
                    }
                    Logger.logDebugObjects(SocketProxy.TAG, SocketProxy.OUT_TO_INNER + " clientName = " + clientName + ", subscribe = " + Arrays.toString(subscribe));
                    proxy.subscribe(subscribe);
                }
                return 0;
            }
            // outer client unsubscribes topics
            case 12: {
                // Same decoding as the subscribe case; the names are handed to the proxy, which
                // forgets them and unsubscribes them on the bus.
                if (null != parts && parts.length > 0) {
                    String[] unsubscribe = new String[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        unsubscribe[i] = new String(parts[i]);
                    }
                    Logger.logDebugObjects(SocketProxy.TAG, SocketProxy.OUT_TO_INNER + " clientName = " + clientName + ", unsubscribe = " + Arrays.toString(unsubscribe));
                    proxy.unsubscribe(unsubscribe);
                }
                return 0;
            }
            case 1:
            case 2:
            case 13:
            case 14: {
                // Needs at least the action word and the topic; for example ["publish", "a/b", x,
                // y] gives action publish, topic a/b and payload [x, y].
                if (null == parts || parts.length < 2) {
                    Log.d(SocketProxy.TAG, "data is wrong");
                    return 1;
                }
                String innerType = new String(parts[0]);
                String topic = new String(parts[1]);
                // Stays null when only two parts arrive, which makes the proxy send the topic with
                // no arguments.
                byte[][] payload = null;
                if (parts.length > 2) {
                    payload = new byte[parts.length - 2][];
                    for (int i = 2; i < parts.length; i++) {
                        payload[i - 2] = parts[i];
                    }
                }
                Logger.logDebugObjects(SocketProxy.TAG, SocketProxy.OUT_TO_INNER + " clientName = " + clientName + ", type = " + innerType + ", topic = " + topic);

                try {
                    // An action word matching none of the branches is ignored without a log.
                    if ("publish".equals(innerType)) {
                        SocketProxy.publishFromCallback(proxy, topic, payload);

                    } else if ("publishsticky".equals(innerType)) {
                        SocketProxy.publishStickyFromCallback(proxy, topic, payload);

                    } else if ("removesticky".equals(innerType)) {
                        SocketProxy.removeStickyFromCallback(proxy, topic);

                    } else if ("request".equals(innerType)) {
                        BusClient.RPCResult result = SocketProxy.requestFromCallback(proxy, topic, payload);
                        // The reply goes to the same client name that sent the request, as two
                        // parts: the word "response" and the result text.
                        if (null != result) {
                            byte[][] response = new byte[2][];
                            response[0] = "response".getBytes();
                            response[1] = result.getStringResult().getBytes();
                            SocketProxy.getInnerBus(proxy).send(clientName, response);
                        }
                    }
                } catch (Exception e) {
                    // A failure in any action is printed and swallowed, so the caller still gets
                    // 0.
                    AIJavaException.printException(e);
                }
                return 0;
            }
            default: {
                Logger.logObjects(Logger.getDefaultLevel(), SocketProxy.TAG, SocketProxy.OUT_TO_INNER + " type: " + handleind);
                return 0;
            }
        }
    }
}
