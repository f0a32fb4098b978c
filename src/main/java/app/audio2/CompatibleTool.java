/*
 * Collects lenient helpers that read JSON fields and turn loosely typed payloads into strings,
 * JSON objects or beans, returning null or a default instead of failing where they can.
 */
package app.audio2;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;

import app.bus2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CompatibleTool {
    public static final String TAG = "CompatibleTool";

    public static String getString(JSONObject object, String key) {
        return optString(object, key);
    }

    /**
     * byte arrays are decoded with the platform default charset.
     */
    public static String toStringSafe(Object data) {
        if (data == null) return null;
        if (data instanceof String) return (String) data;
        if (data instanceof byte[]) return new String((byte[]) data);
        return String.valueOf(data);
    }

    /**
     * defaultVal applies only to a null object; a missing key gives optInt's 0.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultVal) {
        if (jsonObject == null) return defaultVal;
        try {
            return jsonObject.optInt(key);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return defaultVal;
    }

    /**
     * Likewise, a missing key gives false, not defaultVal.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultVal) {
        if (jsonObject == null) return defaultVal;
        try {
            return jsonObject.optBoolean(key);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return defaultVal;
    }

    /**
     * An object already of the target type is returned as is, and a string is parsed as JSON
     * through AIGsonUtil. Any other type is logged as fatal and gives null.
     */
    public static <T> T toBean(Object data, Class<T> clz) {
        if (data == null) {
            return null;
        }
        T t = null;
        if (clz.isInstance(data)) {
            return (T) data;
        }
        if (data instanceof String) {
            t = AIGsonUtil.getInstance().jsonToBean((String) data, clz);
        } else {
            Logger.logFatalObjects(TAG, "NO HAPPENED, object type not as expected: " + data);
        }
        return t;
    }

    /**
     * Unlike JSONObject.optString, a missing key gives null rather than the empty string, and
     * non-string values come back through toString.
     */
    public static String optString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        try {
            Object jo = json.opt(key);
            return jo != null ? jo.toString() : null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Types other than JSONObject and String give null, while a malformed string throws
     * JSONException to the caller.
     */
    public static JSONObject toJsonObject(Object data) throws JSONException {
        JSONObject object = null;
        if (data == null) {
            return null;
        }
        if (data instanceof JSONObject) {
            object = (JSONObject) data;
        } else if (data instanceof String) {
            object = new JSONObject((String) data);
        }
        return object;
    }
}
