/*
 * JSON payload helpers on JsonUtils.JsonObjectBuilder. Pairs are given as key, value, key, value;
 * null values are left out, as the builder does.
 */
package base.outline.common.util;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public class StringUtils {

    /**
     * A JSONObject holding the key/value pairs.
     */
    public static JSONObject of(Object... pairs) {
        return jsonBuilder(pairs).build();
    }

    /**
     * A builder holding the key/value pairs, for further puts.
     */
    public static JsonUtils.JsonObjectBuilder jsonBuilder(Object... pairs) {
        return putPairs(JsonUtils.newBuilder(), pairs);
    }

    /**
     * Puts value under key on builder and builds it.
     */
    public static JSONObject withKey(Object value, JsonUtils.JsonObjectBuilder builder, String key) {
        return builder.put(key, value).build();
    }

    /**
     * Puts the key/value pairs on builder and builds it.
     */
    public static JSONObject buildJson(JsonUtils.JsonObjectBuilder builder, Object... pairs) {
        return putPairs(builder, pairs).build();
    }

    private static JsonUtils.JsonObjectBuilder putPairs(JsonUtils.JsonObjectBuilder builder, Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            builder.put((String) pairs[i], pairs[i + 1]);
        }
        return builder;
    }
}
