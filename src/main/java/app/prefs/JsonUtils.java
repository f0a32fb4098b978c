/*
 * org.json helpers that tolerate null and bad input. They cover a chaining builder that skips null
 * values, parsers that return null rather than throw, an emptiness check and a put that logs
 * failures. copyJson makes a deep copy by serializing and reparsing.
 */
package app.prefs;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  /**
   * 创建JSON构建器
   */
  public static JsonObjectBuilder newBuilder() {
    return new JsonObjectBuilder();
  }

  /**
   * JSON对象构建器，支持链式调用
   */
  public static class JsonObjectBuilder {

    public JSONObject json;

    public JsonObjectBuilder() {
      this.json = new JSONObject();
    }

    public JsonObjectBuilder put(String key, Object value) {
      // A null value is skipped entirely, so the key is left out and any earlier value for it
      // stays.
      if (value == null) {
        return this;
      }

      try {
        json.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }

    public JSONObject build() {
      // Returns the live object, not a copy; later put calls on the builder change it too.
      return this.json;
    }
  }

  /**
   * 将JSON字符串解析为JSONObject
   */
  public static JSONObject parseObject(String json) {
    // Null, empty or malformed text all give null, so callers must check the result.
    if (!TextUtils.isEmpty(json)) {
      try {
        return new JSONObject(json);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * 将JSON字符串解析为JSONArray
   */
  public static JSONArray parseArray(String json) {
    if (!TextUtils.isEmpty(json)) {
      try {
        return new JSONArray(json);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * 检查JSONObject是否为空
   */
  public static boolean isEmptyJson(JSONObject jsonObject) {
    // Null counts as empty, so one check covers both a missing object and one without keys.
    if (jsonObject == null) {
      return true;
    } else {
      Iterator<String> iterator = jsonObject.keys();
      return !iterator.hasNext();
    }
  }

  /**
   * 安全地将值添加到JSONObject
   */
  public static JSONObject putSafely(JSONObject targetJson, String key, Object value) {
    try {
      targetJson.put(key, value);
    } catch (JSONException e) {
      // A failed put is only logged, and the same object is returned without that key change.
      Log.d("AI-JSONObjectUtil",
          "put failed : name = " + key + " ; value + " + value);
    }
    return targetJson;
  }

  /**
   * 复制JSON对象
   */
  public static JSONObject copyJson(JSONObject originalJson) {
    // Built from toString then parseObject, so the copy shares no nested objects with the
    // original, and null input gives null.
    return originalJson != null ? parseObject(originalJson.toString()) : null;
  }
}
