/*
 * Keeps the latest argument array per topic in a ConcurrentHashMap, so calls from different
 * threads need no extra locking. put replaces any earlier value, and a null topic or array throws.
 */
package app.bus2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopicCache {
    public Map<String, Object[]> topics = new ConcurrentHashMap<>();

    public void put(String topic, Object[] objs) {
        topics.put(topic, objs);
    }

    public Object[] get(String topic) {
        return topics.get(topic);
    }

    public void remove(String topic) {
        topics.remove(topic);
    }

    public boolean containsKey(String topic) {
        return topics.containsKey(topic);
    }

    public void clear() {
        if (topics != null) {
            topics.clear();
        }
    }
}
