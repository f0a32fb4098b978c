/*
 * Lazily built singleton that maps topic names to TopicInfo. The map is filled by walking the
 * Topic class and all its nested classes recursively.
 */
package app.socket;

import com.quavador.libcomm.business.topic.Topic;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TopicParser {
    public static final String TAG = "TopicParser";
    public static volatile TopicParser instance;

    public Map<String, TopicInfo> topicInfos = new HashMap<>();

    public TopicParser() {
        topicInfos.clear();
        registerTopics();
        System.out.println(topicInfos);
    }

    public static TopicParser getInstance() {
        // Double-checked locking on the volatile instance builds the map at most once.
        if (null == instance) {
            synchronized (TopicParser.class) {
                if (null == instance) {
                    instance = new TopicParser();
                }
            }
        }
        return instance;
    }

    private void registerTopics() {
        register(Topic.class);
    }

    private void register(Class clazz) {
        TopicInfo topicInfo = new TopicInfo(clazz);
        // A named class maps its name to its TopicInfo. A class without a name maps each of its
        // field values to null, so getTopicInfo returns null for those topics just as for unknown
        // ones. A later class with the same key replaces the earlier entry.
        if (topicInfo.hasTopicName()) {
            topicInfos.put(topicInfo.getTopicName(), topicInfo);
        } else if (!topicInfo.hasNoFields()) {
            Map<String, String> fieldMap = topicInfo.getFieldMap();
            Set<String> keys = fieldMap.keySet();
            for (String key : keys) {
                topicInfos.put(fieldMap.get(key), null);
            }
        }

        // Recursion reaches classes nested at any depth.
        Class[] innerClasses = clazz.getDeclaredClasses();
        if (null != innerClasses && innerClasses.length > 0) {
            for (Class cls : innerClasses) {
                register(cls);
            }
        }
    }

    public TopicInfo getTopicInfo(String topic) {
        return topicInfos.get(topic);
    }
}
