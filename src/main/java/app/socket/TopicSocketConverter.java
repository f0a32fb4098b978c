/*
 * Turns Java objects meant for a topic into the list of values written to the socket. The topic's
 * socket keys from TopicParser decide the order and form of that list, one entry per key. Typed
 * keys take the first argument of the matching class, and named keys read fields from the single
 * JSONObject argument. Topics without keys pass each argument through as a byte array or a string.
 */
package app.socket;

import app.bus2.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicSocketConverter {
    public static final String TAG = "TopicDataConvert2Socket";

    /**
     * Returns null when the topic has no keys and no arguments. It throws RuntimeException when a
     * keyed topic gets no arguments, more than one JSONObject, or no argument for a typed key.
     */
    public static List<Object> convertToSocket(String topic, Object... datas) {
        List<Object> objects = null;
        TopicInfo topicInfo = TopicParser.getInstance().getTopicInfo(topic);
        if (topicInfo == null || topicInfo.hasNoSocketKeys()) {
            if (datas != null && datas.length > 0) {
                Logger.logFatalObjects(TAG, "have data, but isSocketKeyEmpty, topic: ", topic);
                objects = new ArrayList<>();
                // Byte arrays stay as they are and anything else goes through String.valueOf, so a
                // null argument becomes the text "null".
                for (Object data : datas) {
                    if (data instanceof byte[]) {
                        objects.add(data);
                    } else {
                        objects.add(String.valueOf(data));
                    }
                }
            }
        } else {
            objects = new ArrayList<>();
            if (datas == null || datas.length == 0) {
                Logger.logFatalObjects(TAG, "topic have no data, topic: ", topic);
                throw new RuntimeException("topic have no data, topic: " + topic);
            }
            JSONObject jsonObject = null;
            int countJSONObject = 0;
            // The single JSONObject supplies the values of all named keys, and a second one would
            // make that source ambiguous, so it is rejected.
            for (Object obj : datas) {
                if (obj instanceof JSONObject) {
                    jsonObject = (JSONObject) obj;
                    countJSONObject++;
                }
            }
            if (countJSONObject > 1) {
                Logger.logFatalObjects(TAG, "countJSONObject ", countJSONObject);
                Logger.logFatalObjects(TAG, "one topic should have max 1 JSONObject, topic: ", topic);
                throw new RuntimeException("one topic should have max 1 JSONObject, topic: " + topic);
            }
            Logger.logDebugObjects(TAG, "SocketKeys: ", topicInfo.getSocketKeyList());
            // Output order follows the key list, not the argument order. Each typed key scans all
            // arguments and takes the first of its type, so two BYTE keys both receive the same
            // array.
            for (int i = 0; i < topicInfo.getSocketKeyCount(); i++) {
                String key = topicInfo.getSocketKey(i);
                Object obj = null;
                if ("BYTE".equals(key)) {
                    byte[] valueBytes = null;
                    for (Object data : datas) {
                        if (data instanceof byte[]) {
                            valueBytes = (byte[]) data;
                            break;
                        }
                    }
                    if (valueBytes != null) {
                        objects.add(valueBytes);
                    } else {
                        throw new RuntimeException("topic have no BYTE_DATA type data");
                    }
                } else if ("JSON".equals(key)) {
                    String valueStr = null;
                    for (Object data : datas) {
                        if (data instanceof JSONObject) {
                            // JSONObject and JSONArray arguments are sent as their text form.
                            valueStr = data.toString();
                            break;
                        }
                    }
                    if (valueStr != null) {
                        objects.add(valueStr);
                    } else {
                        throw new RuntimeException("topic have no JSON_DATA type data");
                    }
                } else if ("JSONArray".equals(key)) {
                    String jsonArrayStr = null;
                    for (Object data : datas) {
                        if (data instanceof JSONArray) {
                            jsonArrayStr = data.toString();
                            break;
                        }
                    }
                    if (jsonArrayStr != null) {
                        objects.add(jsonArrayStr);
                    } else {
                        throw new RuntimeException("topic have no JSON_ARRAY_DATA type data");
                    }
                } else if ("STRING".equals(key)) {
                    String dataStr = null;
                    for (Object data : datas) {
                        if (data instanceof String) {
                            dataStr = (String) data;
                            break;
                        }
                    }
                    if (dataStr != null) {
                        objects.add(dataStr);
                    } else {
                        throw new RuntimeException("topic have no STRING_DATA type data");
                    }
                } else {
                    // A named key reads that field as a string. It gets an empty string when the
                    // field is absent or no JSONObject was given, so every key still fills its
                    // slot; for example, keys [name, BYTE] with {"name":"a"} and bytes b give
                    // ["a", b].
                    if (jsonObject != null) {
                        obj = jsonObject.optString(key, "");
                    } else {
                        obj = "";
                    }
                    objects.add(obj);
                }
            }
        }

        return objects;
    }
}
