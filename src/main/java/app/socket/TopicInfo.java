/*
 * Reads a topic description class by reflection and stores each declared field's value as a
 * string. A field named TOPIC_NAME gives the topic name, and for named topics the payload kind
 * fields are moved into an ordered list. parse then requires that BYTE, JSON, JSONArray and STRING
 * each occur at most once in that list, throwing otherwise. TopicParser builds one instance per
 * class, and SocketProxy reads the first payload kind when logging.
 */
package app.socket;

import com.quavador.dui.manager.AIJavaException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicInfo {
    public static final String TOPIC_NAME_FIELD = "TOPIC_NAME";
    /**
     * The index in this array is the argument position; at most ten payload kinds are read.
     */
    public static final String[] SOCKET_KEY_NAMES = new String[]{
            "payloadKind0",
            "payloadKind1",
            "payloadKind2",
            "payloadKind3",
            "payloadKind4",
            "payloadKind5",
            "payloadKind6",
            "payloadKind7",
            "payloadKind8",
            "payloadKind9"
    };

    public Class clazz;

    /**
     * Maps field name to stringified value for every field not taken as the topic name or as a
     * payload kind.
     */
    public final Map<String, String> fieldMap = new HashMap<>();
    public final List<String> socketKeyList = new ArrayList<>();
    public String topicName;

    public TopicInfo() {
    }

    public TopicInfo(Class clazz) {
        parse(clazz);
    }

    /**
     * Clears earlier results first, so one instance can be parsed again for another class.
     */
    public void parse(Class clazz) {
        this.clazz = clazz;
        fieldMap.clear();
        topicName = null;
        socketKeyList.clear();

        Field[] fields = clazz.getDeclaredFields();
        if (null != fields && fields.length > 0) {
            for (Field field : fields) {
                try {
                    if (TOPIC_NAME_FIELD.equals(field.getName())) {
                        // The object argument to get is ignored for static fields, whose values
                        // are read here.
                        topicName = String.valueOf(field.get(clazz));
                    } else {
                        fieldMap.put(field.getName(), String.valueOf(field.get(clazz)));
                    }
                } catch (IllegalAccessException e) {
                    // An inaccessible field is printed and skipped; the remaining fields are still
                    // read.
                    AIJavaException.printException(e);
                }
            }
        }

        if (hasTopicName()) {
            // Topic names a single or first kind payloadKind, and further ones payloadKind1...
            if (fieldMap.containsKey("payloadKind")) {
                // A plain payloadKind field replaces any payloadKind0 value.
                fieldMap.put("payloadKind0", fieldMap.remove("payloadKind"));
            }
            for (int i = 0; i < SOCKET_KEY_NAMES.length; i++) {
                String keyName = SOCKET_KEY_NAMES[i];
                // Reading stops at the first gap. With payloadKind="JSON", payloadKind1="BYTE" and
                // payloadKind3 set, the list is [JSON, BYTE] and payloadKind3 stays in fieldMap.
                if (!fieldMap.containsKey(keyName)) {
                    break;
                }
                socketKeyList.add(fieldMap.get(keyName));
                fieldMap.remove(keyName);
            }
        }

        // Unnamed classes keep their payload kind fields in fieldMap, so these checks apply only
        // to named topics.
        if (!socketKeyList.isEmpty()) {
            // byte[], json, jsonArray, string 为单数字段 长度大于1是BUG
            final int countByte = countKey("BYTE");
            if (countByte > 1) {
                // The exception leaves parse and the constructor and reaches whoever registered
                // the class.
                throw new RuntimeException("BYTE_DATA size should not large lan 1, count:" + countByte);
            }
            final int countJson = countKey("JSON");
            if (countJson > 1) {
                throw new RuntimeException("JSON_DATA size should not large lan 1, count:" + countJson);
            }
            final int countJsonArray = countKey("JSONArray");
            if (countJsonArray > 1) {
                throw new RuntimeException("JSON_ARRAY_DATA size should not large lan 1, count:" + countJsonArray);
            }
            final int countString = countKey("STRING");
            if (countString > 1) {
                throw new RuntimeException("STRING_DATA size should not large lan 1, count:" + countString);
            }
        }
    }

    private int countKey(String key) {
        int count = 0;
        for (int i = 0; i < socketKeyList.size(); i++) {
            if (key.equals(socketKeyList.get(i))) {
                count++;
            }
        }
        return count;
    }

    public Class getClazz() {
        return clazz;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public int getSocketKeyCount() {
        return socketKeyList.size();
    }

    public List<String> getSocketKeyList() {
        return socketKeyList;
    }

    public String getSocketKey(int index) {
        // An out-of-range index, including any index on an empty list, gives null instead of
        // throwing.
        if (index >= 0 && index < socketKeyList.size()) {
            return socketKeyList.get(index);
        }
        return null;
    }

    public String getTopicName() {
        return topicName;
    }

    public boolean hasTopicName() {
        // An empty name counts as no name.
        return topicName != null && topicName.length() > 0;
    }

    public boolean hasNoFields() {
        return fieldMap.isEmpty();
    }

    public boolean hasNoSocketKeys() {
        return socketKeyList.isEmpty();
    }

    @Override
    public String toString() {
        return new StringBuilder("TopicInfo{clazz=").append(clazz)
                .append(", fieldMap=").append(fieldMap)
                .append(", socketKeyList=").append(socketKeyList)
                .append(", topicName='")
                .append(topicName).append('\'').append('}').toString();
    }
}
