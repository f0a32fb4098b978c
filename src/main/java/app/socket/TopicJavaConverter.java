/*
 * Turns the raw byte arrays received for a socket topic into a TopicMessage whose payload holds
 * Java objects. convertToJava first lets buildUploadDevice rewrite the upload.device topic, and a
 * message whose topic was changed is returned with the payload built there. Otherwise the topic's
 * socket-key list from TopicParser drives decoding. Each key says how the byte array at the same
 * index is read, and keys without a special type are gathered into one JSONObject. Topics without
 * keys fall back to parseCommandData and then to plain strings.
 */
package app.socket;

import com.quavador.dui.manager.AIJavaException;

import app.bus2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicJavaConverter {
    public static final String TAG = "TopicDataConvert2Java";

    /**
     * Returns the message from buildUploadDevice with its payload set to the decoded list. It
     * throws RuntimeException when a keyed topic gets no data or lacks a required element.
     */
    public static TopicMessage convertToJava(String topicSocket, byte[]... datas) {
        TopicMessage message = buildUploadDevice(topicSocket, datas);
        if (message.isTopicChanged()) {
            return message;
        }
        TopicInfo topicInfo = TopicParser.getInstance().getTopicInfo(topicSocket);
        List<Object> objects;
        if (topicInfo == null || topicInfo.hasNoSocketKeys()) {
            Logger.logFatalObjects(TAG, "have data, but isSocketKeyEmpty, topic: " + topicSocket);
            objects = parseCommandData(topicSocket, datas);
            // parseCommandData returns null for other topics, for several arrays or for text that
            // is not JSON. In that case each array is kept as a String decoded with the platform
            // charset, or as the raw array if decoding throws. An empty list from a failed parse
            // does not take this branch.
            if (objects == null && datas != null && datas.length > 0) {
                objects = new ArrayList<>();
                for (byte[] data : datas) {
                    try {
                        objects.add(new String(data));
                    } catch (Exception e) {
                        Logger.logWarnObjects(TAG, "add as byte[] : " + e);
                        objects.add(data);
                    }
                }
            }
        } else {
            objects = new ArrayList<>();
            if (datas == null || datas.length==0 ) {
                Logger.logFatalObjects(TAG, "topic have no data, topic: " + topicSocket);
                throw new RuntimeException("topic have no data, topic: " + topicSocket);
            }
            // jsonObject collects the values of named keys. lastJsonObject holds the latest array
            // decoded under a JSON key, so the named values can be merged into it after the loop.
            JSONObject jsonObject = new JSONObject();
            JSONObject lastJsonObject = null;
            for (int i = 0; i < topicInfo.getSocketKeyCount(); i++) {
                String key = topicInfo.getSocketKey(i);
                // Keys and arrays are paired by index, so key i decodes datas[i]. Extra arrays
                // beyond the key count are ignored.
                if (i < datas.length) {
                    byte[] data = datas[i];
                    if ("BYTE".equals(key)) {
                        objects.add(data);
                    } else if ("JSON".equals(key)) {
                        try {
                            // An array under JSON that fails to parse adds nothing to the list, so
                            // the entries decoded after it shift down one place.
                            lastJsonObject = new JSONObject(new String(data));
                        } catch (Exception e) {
                            continue;
                        }
                        try {
                            objects.add(lastJsonObject);
                        } catch (Exception e) {
                        }
                    } else if ("JSONArray".equals(key)) {
                        try {
                            // When a JSONArray fails to parse, the error is reported and that
                            // element is dropped.
                            JSONArray jsonArray = new JSONArray(new String(data));
                            objects.add(jsonArray);
                        } catch (Exception e) {
                            AIJavaException.printException(e);
                        }
                    } else if ("STRING".equals(key)) {
                        if (data != null)
                            objects.add(new String(data));
                    } else {
                        // Any other key is a field name. Text wrapped in braces is stored as a
                        // nested JSONObject, and anything else as the trimmed string; for example,
                        // key id with bytes " 42 " stores id = "42".
                        String valueStr = new String(data).trim();
                        try {
                            if (valueStr.startsWith("{") && valueStr.endsWith("}")) {
                                jsonObject.put(key, new JSONObject(valueStr));
                            } else {
                                jsonObject.put(key, valueStr);
                            }
                        } catch (JSONException e) {
                            AIJavaException.printException(e);
                        }
                    }
                } else {
                    // The first key past the end of datas is tolerated with a log unless it is
                    // JSON, and any later one throws. For example, three keys with two arrays logs
                    // the third key, while four keys with two arrays throws at the fourth.
                    if (datas.length == i) {
                        if ("JSON".equals(key)) {
                            throw new RuntimeException(
                                    "数据没有最后一个 JSON_DATA 数据 topic: " + topicSocket);
                        }
                        Logger.logDebugObjects(TAG, "数据没有最后一个 key: " + key);
                    } else {
                        throw new RuntimeException("数据缺失 key: " + key);
                    }
                }
                //最后一个对象是 JSONObject , 可以把key/value 放到JSONObject 中
            }
            // Named values either join the payload as one extra JSONObject at the end or, when a
            // JSON element was decoded, are copied into that object with their stored values. Any field
            // with the same name there is overwritten.
            if (jsonObject.length() > 0) {
                if (lastJsonObject == null) {
                    objects.add(jsonObject);
                } else {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            lastJsonObject.put(key, jsonObject.get(key));
                        } catch (JSONException e) {
                            AIJavaException.printException(e);
                        }
                    }
                }
            }
        }

        message.setPayload(objects);

        return message;
    }

    public static List<Object> parseCommandData(String topicSocket, byte[]... datas) {
        List<Object> objects = null;
        if (topicSocket.startsWith("command://") ||
                topicSocket.startsWith("native://")) {
            if (datas != null && datas.length != 0) {
                if (datas.length == 1) {
                    byte[] data = datas[0];
                    String content = new String(data);
                    content = content.trim();
                    // Parsing is only tried when the trimmed text starts with { and ends with }.
                    // The list is created before parsing, so invalid JSON inside braces returns an
                    // empty list rather than null.
                    if (content.startsWith("{") && content.endsWith("}")) {
                        try {
                            objects = new ArrayList<>(1);
                            objects.add(new JSONObject(content));
                        } catch (JSONException e) {
                            AIJavaException.printException(e);
                        }
                    } else {
                        Logger.logWarnObjects(TAG, "topic data is not JSON");
                    }
                } else {
                    Logger.logWarnObjects(TAG, "topic have more than 1 data: " + datas.length);
                }
            }
        }

        return objects;
    }


    /**
     * Creates the message for any topic, and only upload.device is rewritten. For example, data
     * {"vol":5} with reqId bytes r1 gives the payload
     * {"context":[{"key":"vol","value":"5"}],"reqId":"r1"}.
     */
    public static TopicMessage buildUploadDevice(String topicSocket, byte[]... datas) {

        TopicMessage topicInfo = new TopicMessage(topicSocket);
        String topic = topicSocket;
        if ("upload.device".equals(topic)) {
            topicInfo.setTopic("system.settings");//替换成 system.settings
            // With no data the topic is still renamed, but no payload is set.
            if (datas == null || datas.length == 0) {
                Logger.logWarnObjects(TAG, "topic should have least 1 data, topic: " + topicSocket);
            } else {
                JSONObject dataJsonObject = new JSONObject();
                String attributeStr = new String(datas[0]);
                try {
                    JSONObject attribute = new JSONObject(attributeStr);
                    Iterator<String> keys = attribute.keys();
                    // Only the first key the iterator yields is used. An empty object or
                    // unparsable text leaves context out, but the payload is still built with any
                    // reqId.
                    if (keys.hasNext()) {
                        String key = keys.next();
                        String value = attribute.opt(key).toString();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", key);
                        jsonObject.put("value", value);
                        JSONArray jsonArray = new JSONArray().put(jsonObject);
                        dataJsonObject.put("context", jsonArray);
                    }
                } catch (Exception e) {
                    Logger.logWarnObjects(TAG, "Exception " + e);
                }

                if (datas.length > 1) {
                    String reqId = new String(datas[1]);
                    try {
                        dataJsonObject.put("reqId", reqId);
                    } catch (Exception e) {
                    }
                }

                topicInfo.setPayload(new ArrayList<>());
                topicInfo.getPayload().add(dataJsonObject);
            }

        }
        return topicInfo;

    }

}
