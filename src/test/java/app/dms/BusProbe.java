package app.dms;

import com.quavador.dui.BaseNode;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A node on the real bus standing for the app (and for the local NLU in the local DM tests): it
 * records what arrives on its topics, one queue per topic, and publishes through its own client.
 */
public class BusProbe extends BaseNode {
    private final String[] topics;
    private final Map<String, BlockingQueue<String>> received = new ConcurrentHashMap<>();

    public BusProbe(String... topics) {
        this.topics = topics;
        for (String topic : topics) {
            received.put(topic, new LinkedBlockingQueue<String>());
        }
    }

    @Override
    public String getName() {
        return "test_probe";
    }

    @Override
    public void onJoin() {
        bc.subscribe(topics);
    }

    @Override
    public void onMessage(String topic, Object... data) {
        BlockingQueue<String> queue = received.get(topic);
        if (queue != null) {
            queue.add(data != null && data.length > 0 && data[0] != null ? data[0].toString() : "");
        }
    }

    /**
     * The next message on the topic, or null after 10 s.
     */
    public String next(String topic) throws InterruptedException {
        return received.get(topic).poll(10, TimeUnit.SECONDS);
    }

    /**
     * The next message on the topic whose JSON has key = value, skipping others.
     */
    public JSONObject nextWhere(String topic, String key, String value) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            String message = received.get(topic).poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (message == null) {
                return null;
            }
            JSONObject json = new JSONObject(message);
            if (value.equals(json.optString(key))) {
                return json;
            }
        }
        return null;
    }

    public void publish(String topic, Object data) {
        bc.publish(topic, data);
    }
}
