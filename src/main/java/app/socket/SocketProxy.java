/*
 * Bridges a BusClient and an inner LasaServer that socket clients connect to. Messages from the
 * bus arrive through dispatch, are converted by TopicSocketConverter and published on the inner
 * bus. Messages from socket clients arrive through SocketCallback, which calls the static
 * FromCallback methods; they are converted by TopicJavaConverter before being published, stored
 * sticky or called on the bus client. subscribedTopics remembers what socket clients asked for, so
 * attach can replay it and release can undo it. attach must come before client subscriptions,
 * since subscribe and unsubscribe drop requests while no bus client is set.
 */
package app.socket;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.lasaBus;

import app.bus.LasaServer;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocketProxy {
    public static final String TAG = "SocketProxy";
    public static final String OUT_TO_INNER = "out2inner";
    public static final String INNER_TO_OUT = "inner2out";
    /**
     * Created in the constructor and set to null by release; dispatch and getInnerBus rely on it
     * being present.
     */
    public LasaServer innerBus;
    public BusClient busClient;
    /**
     * Insertion-ordered and free of duplicates; guarded by locking on itself wherever it is
     * changed or copied.
     */
    public final Set<String> subscribedTopics = new LinkedHashSet<>();
    public lasaBus.lasa_callback callback;

    public SocketProxy() {
        // The callback is created first so the server can be initialized with it.
        callback = new SocketCallback(this);
        innerBus = new LasaServer();
        innerBus.init(callback);
    }

    public void attach(BusClient busClient) {
        this.busClient = busClient;
        // Replays topics remembered before this bus client was set; a fresh proxy has none,
        // because subscribe ignores requests until a bus client is attached.
        if (!subscribedTopics.isEmpty()) {
            String[] subscribe;
            synchronized (subscribedTopics) {
                subscribe = new String[subscribedTopics.size()];
                subscribedTopics.toArray(subscribe);
            }
            // Called outside the lock, on a snapshot copied inside it.
            busClient.subscribe(subscribe);
        }
    }

    public void dispatch(String topic, Object... parts) {
        // The topic name is kept unchanged for the inner bus; only the arguments are converted.
        List<Object> socketObj = TopicSocketConverter.convertToSocket(topic, parts);
        logInnerToOut(topic, parts, socketObj);
        innerBus.publish(topic, socketObj);
    }

    public void subscribe(String[] topics) {
        // Without a bus client the topics are neither remembered nor forwarded.
        if (null == busClient || null == topics) {
            return;
        }
        synchronized (subscribedTopics) {
            for (String topic : topics) {
                subscribedTopics.add(topic);
            }
        }
        // The caller's array goes to the bus as given, so topics already in the set are sent
        // again.
        busClient.subscribe(topics);
    }

    public void unsubscribe(String[] topics) {
        if (null == busClient || null == topics) {
            return;
        }
        synchronized (subscribedTopics) {
            for (String topic : topics) {
                subscribedTopics.remove(topic);
            }
        }
        busClient.unsubscribe(topics);
    }

    /**
     * Unsubscribes every remembered topic on the bus client, then releases the inner server.
     * Afterwards both innerBus and busClient are null, so dispatch must not be called again.
     */
    public void release() {
        if (!subscribedTopics.isEmpty()) {
            String[] subscribe;
            synchronized (subscribedTopics) {
                subscribe = new String[subscribedTopics.size()];
                // Copy and clear happen under one lock, so no topic is unsubscribed while still
                // kept in the set.
                subscribedTopics.toArray(subscribe);
                subscribedTopics.clear();
            }
            busClient.unsubscribe(subscribe);
        }

        Logger.logDebugObjects(TAG, "release 1");
        if (null != innerBus) {
            innerBus.release();
            innerBus = null;
        }
        Logger.logDebugObjects(TAG, "release 2");
        busClient = null;
    }

    /**
     * Static entry points let SocketCallback reach the private operations on a given proxy.
     */
    public static void publishFromCallback(SocketProxy proxy, String topic, final byte[]... payload) {
        proxy.publish(topic, payload);
    }

    private void publish(String topic, final byte[]... payload) {
        // The message is silently dropped when no bus client is attached.
        if (null == busClient) {
            return;
        }
        // The converter may rename the topic (reported by isTopicChanged) and may leave the
        // payload null, in which case the topic is published with no arguments.
        TopicMessage message = TopicJavaConverter.convertToJava(topic, payload);
        logOutToInner(message, payload);
        if (null != message.getPayload()) {
            busClient.publish(message.getTopic(), message.getPayload().toArray());
        } else {
            busClient.publish(message.getTopic());
        }
    }

    public static boolean publishStickyFromCallback(SocketProxy proxy, String topic, final byte[]... payload) {
        return proxy.publishSticky(topic, payload);
    }

    /**
     * Returns false when not attached, otherwise the bus client's own result.
     */
    private boolean publishSticky(String topic, final byte[]... payload) {
        if (null == busClient) {
            return false;
        }
        TopicMessage message = TopicJavaConverter.convertToJava(topic, payload);
        logOutToInner(message, payload);
        if (null != message.getPayload()) {
            return busClient.publishSticky(message.getTopic(), message.getPayload().toArray());
        } else {
            return busClient.publishSticky(message.getTopic());
        }
    }

    public static BusClient.RPCResult requestFromCallback(SocketProxy proxy, String topic, final byte[]... payload) {
        return proxy.request(topic, payload);
    }

    /**
     * Not being attached yields an empty result rather than null. Requests answered locally never
     * reach the bus.
     */
    private BusClient.RPCResult request(String topic, final byte[]... payload) {
        if (null == busClient) {
            return new BusClient.RPCResult("");
        }
        BusClient.RPCResult result = getLocalKeys(topic, payload);
        if (null != result) {
            return result;
        }
        TopicMessage message = TopicJavaConverter.convertToJava(topic, payload);
        logOutToInner(message, payload);
        if (null != message.getPayload()) {
            result = busClient.call(message.getTopic(), message.getPayload().toArray());
        } else {
            result = busClient.call(message.getTopic());
        }
        // Logs the original socket topic, which may differ from the converted one that was called.
        Logger.logDebugObjects(TAG, "response url = " + topic + ", value = " + result.getStringResult());
        return result;
    }

    /**
     * Returns a result only when the url contains "/local_keys/" and the first payload part reads
     * "get"; the value comes from LocalKeysStore keyed by the full url. For url "x/local_keys/y"
     * with payload ["get"] the store answers. With payload ["set", v], or with no payload, null is
     * returned and the request goes to the bus.
     */
    private BusClient.RPCResult getLocalKeys(String url, final byte[]... payload) {
        if (url.contains("/local_keys/")) {
            String method = "";
            if (null != payload && payload.length > 0) {
                method = new String(payload[0]);
            }
            Logger.logDebugObjects(TAG, "getLocalKeys url = " + url + ", method = " + method);
            if (TextUtils.equals("get", method)) {
                String value = LocalKeysStore.getInstance().getString(url);
                Logger.logDebugObjects(TAG, "getLocalKeys url = " + url + ", result = " + value);
                return new BusClient.RPCResult(value);
            }
        }
        return null;
    }

    public static boolean removeStickyFromCallback(SocketProxy proxy, String topic) {
        return proxy.removeSticky(topic);
    }

    private boolean removeSticky(String topic) {
        // Reads the field once, so the null check and the call use the same reference.
        BusClient busClient = this.busClient;
        if (null == busClient) {
            return false;
        }
        return busClient.removeSticky(topic);
    }

    /**
     * Used by SocketCallback to send request replies back to the client.
     */
    public static LasaServer getInnerBus(SocketProxy proxy) {
        return proxy.innerBus;
    }

    private void sendToInner(String clientName, List<Object> socketObj) {
        innerBus.publish(clientName, socketObj);
    }

    private String toResponseString(String topic, List<Object> parts) {
        return null;
    }

    /**
     * Logs the raw parts and the converted objects of a socket-to-bus message. Nothing is logged
     * when parts is null or empty, and any exception is printed, so logging never interrupts
     * forwarding.
     */
    private void logOutToInner(TopicMessage message, byte[][] parts) {
        try {
            String topic = message.getTopic();
            List<Object> javaObj = message.getPayload();
            if (null != parts && parts.length > 0) {
                Logger.logDebugObjects(TAG, "=====================");
                Logger.logDebugObjects(TAG, OUT_TO_INNER + " topic = " + topic + ", size = " + parts.length + " -> " + (null == javaObj ? 0 : javaObj.size()) + (message.isTopicChanged() ? " TopicChanged !!!" : ""));
                for (int i = 0; i < parts.length; i++) {
                    if (0 == i) {
                        // The first part is shown only as "BYTE" when the topic's first payload
                        // kind is BYTE, since binary data would not print as text. The lookup uses
                        // the converted topic.
                        TopicInfo topicInfo = TopicParser.getInstance().getTopicInfo(topic);
                        if (null != topicInfo && "BYTE".equals(topicInfo.getSocketKey(0))) {
                            Logger.logDebugObjects(TAG, i + " : " + "BYTE");
                        } else {
                            Logger.logDebugObjects(TAG, i + " : " + new String(parts[i]));
                        }
                    } else {
                        Logger.logDebugObjects(TAG, i + " : " + new String(parts[i]));
                    }
                }
                if (null != javaObj) {
                    Logger.logDebugObjects(TAG, "----------------------");
                    StringBuffer classBuffer = new StringBuffer();
                    for (int i = 0; i < javaObj.size(); i++) {
                        classBuffer.append(javaObj.get(i).getClass().getSimpleName()).append(";");
                    }
                    Logger.logDebugObjects(TAG, "out2inner javaObj class: " + classBuffer);
                    for (int i = 0; i < javaObj.size(); i++) {
                        // Holds only when the converted payload is exactly one byte[]. Such a
                        // payload under 1000 bytes is printed as text, and a larger one as its
                        // length.
                        if (classBuffer.toString().equals("byte[];")) {
                            byte[] tmp = (byte[]) javaObj.get(i);
                            if (tmp.length < 1000) {
                                Logger.logDebugObjects(TAG, i + " : " + new String(tmp));
                            } else {
                                Logger.logDebugObjects(TAG, i + " : " + tmp.length);
                            }
                        } else {
                            Logger.logDebugObjects(TAG, i + " : " + javaObj.get(i));
                        }
                    }
                } else {
                    Logger.logDebugObjects(TAG, "javaObj is null");
                }
                Logger.logDebugObjects(TAG, "=====================");
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Same layout as logOutToInner for the bus-to-socket direction, listing the class and value of
     * every original part and every converted object.
     */
    private void logInnerToOut(String topic, Object[] parts, List<Object> socketObj) {
        try {
            if (null != parts && parts.length > 0) {
                Logger.logDebugObjects(TAG, "=====================");
                Logger.logDebugObjects(TAG, INNER_TO_OUT + " topic = " + topic + ", size = " + parts.length + " -> " + (null == socketObj ? 0 : socketObj.size()));
                StringBuffer classBuffer = new StringBuffer();
                for (int i = 0; i < parts.length; i++) {
                    classBuffer.append(parts[i].getClass().getSimpleName()).append(";");
                }
                Logger.logDebugObjects(TAG, INNER_TO_OUT + " parts class: " + classBuffer);
                for (int i = 0; i < parts.length; i++) {
                    Logger.logDebugObjects(TAG, i + " : " + parts[i]);
                }
                if (null != socketObj) {
                    Logger.logDebugObjects(TAG, "----------------------");
                    classBuffer = new StringBuffer();
                    for (int i = 0; i < socketObj.size(); i++) {
                        classBuffer.append(socketObj.get(i).getClass().getSimpleName()).append(";");
                    }
                    Logger.logDebugObjects(TAG, INNER_TO_OUT + " socketObj class: " + classBuffer);
                    for (int i = 0; i < socketObj.size(); i++) {
                        Logger.logDebugObjects(TAG, i + " : " + socketObj.get(i));
                    }
                } else {
                    Logger.logDebugObjects(TAG, "socketObj is null");
                }
                Logger.logDebugObjects(TAG, "=====================");
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

}
