/*
 * Merges incoming context entries into JSON objects kept in LocalKeysStore and turns the same
 * entries into cinfo request payloads. Each public update method first normalises the request's
 * context field into an array, then saves the merged object, and only then validates and builds
 * the request, so the store changes even when the returned request is null. Product entries share
 * one store key, while skill entries get one key per skill id. publishUploadResult separately
 * announces a successful upload for a request id on the system topic through the held BusClient.
 */
package app.dms;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将上下文合并到本地键值中，构建 cinfo 请求，并通过 BusClient 发布上传结果。
 */
public class ContextManager {
    public static final String TAG = LogTags.withDmsTag("Cinfo");
    public BusClient busClient;

    public ContextManager(BusClient bus) {
        busClient = bus;
    }

    /**
     * Overlays each {key, value} entry on the stored object and returns the serialised result, so
     * later entries win over earlier ones and over stored values. Entries that are not objects or
     * have an empty key are skipped. An entry with no value removes its key, since org.json drops
     * a mapping on a null put. Example: current {"a":1} with [{"key":"a","value":2},{"key":"b"}]
     * gives {"a":2}. A malformed current string returns null.
     */
    private String mergeContext(String current, JSONArray incoming) {
        JSONObject json;
        Logger.logDebugObjects(TAG, "addContextInKeys oldContext = " + current + ", newContext = " + incoming);
        if (TextUtils.isEmpty(current)) {
            current = "{}";
        }
        try {
            json = new JSONObject(current);
            if (incoming != null && incoming.length() > 0) {
                for (int index = 0; index < incoming.length(); index++) {
                    JSONObject entry = incoming.optJSONObject(index);
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.optString("key");
                    if (!TextUtils.isEmpty(key)) {
                        json.put(key, entry.opt("value"));
                    }
                }
            }
            return json.toString();
        } catch (JSONException e) {
            AIJavaException.printException(e);
            return null;
        }
    }

    public JSONObject updateProductContext(JSONObject request) {
        // Accepts either an array of entries or a single entry object; anything else becomes an
        // empty array, which buildProductRequest turns into a null result.
        JSONArray settings = request.optJSONArray("context");
        if (settings == null) {
            settings = new JSONArray();
            JSONObject single = request.optJSONObject("context");
            if (single != null) {
                settings.put(single);
            }
        }
        String option = request.optString("option");
        String reqId = request.optString("reqId");
        // Merging runs before validation, so the valid entries of a request that
        // buildProductRequest rejects are still saved.
        syncProductContext(settings);
        return buildProductRequest(settings, reqId, option);
    }

    private void syncProductContext(JSONArray incoming) {
        String current = LocalKeysStore.getInstance().getString("/local_keys/system_settings");
        String mergeResult = mergeContext(current, incoming);
        Logger.logDebugObjects(TAG, "addProductContextInKeys result = " + mergeResult);
        LocalKeysStore.getInstance().saveKey("/local_keys/system_settings", mergeResult);
    }

    private void syncSkillContext(JSONArray incoming, String skillId) {
        // An empty skillId yields the bare /local_keys/ prefix as the key.
        String key = "/local_keys/" + skillId;
        String current = LocalKeysStore.getInstance().getString(key);
        String mergeResult = mergeContext(current, incoming);
        Logger.logDebugObjects(TAG, "addSkillContextInKeys result = " + mergeResult);
        LocalKeysStore.getInstance().saveKey(key, mergeResult);
    }

    /**
     * Returns null for an empty list or when any object entry has an empty key. Non-object entries
     * pass the check and stay in settings. The request id is carried as recordId.
     */
    private JSONObject buildProductRequest(JSONArray settings, String recordId, String option) {
        if (settings == null || settings.length() == 0) {
            return null;
        }
        for (int i = 0; i < settings.length(); i++) {
            JSONObject item = settings.optJSONObject(i);
            if (item != null) {
                String key = item.optString("key");
                if (TextUtils.isEmpty(key)) {
                    Logger.logFatalObjects(TAG, "buildProductContextRequest invalid newContext");
                    return null;
                }
            }
        }
        return ContextPayloadFactory.productContextPayload(recordId, option, settings);
    }

    private JSONObject buildSkillRequest(JSONArray settings, String recordId, String skillId, String option) {
        if (settings == null || settings.length() == 0) {
            return null;
        }
        for (int i = 0; i < settings.length(); i++) {
            JSONObject item = settings.optJSONObject(i);
            if (item != null) {
                String key = item.optString("key");
                if (TextUtils.isEmpty(key)) {
                    Logger.logFatalObjects(TAG, "buildSkillContextRequest invalid newContext");
                    return null;
                }
            }
        }
        return ContextPayloadFactory.skillContextPayload(recordId, skillId, option, settings);
    }

    public JSONObject updateSkillContext(JSONObject request) {
        JSONArray settings = request.optJSONArray("context");
        if (settings == null) {
            settings = new JSONArray();
            JSONObject single = request.optJSONObject("context");
            if (single != null) {
                settings.put(single);
            }
        }
        String reqId = request.optString("reqId");
        String skillId = request.optString("skillId");
        String option = request.optString("option");
        // Same order as the product path: the per-skill key is updated before the request is
        // validated.
        syncSkillContext(settings, skillId);
        return buildSkillRequest(settings, reqId, skillId, option);
    }

    /**
     * Always reports result true. A JSONException while building is only logged, and nothing is
     * published in that case.
     */
    public void publishUploadResult(String reqId) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", true);
            result.put("reqId", reqId);
            SysTopicUtil.publishSysUploadResult(busClient, result.toString());
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    private static class ContextPayloadFactory {
        public static JSONObject productContextPayload(String reqId, String option, JSONArray settings) {
            // Both payloads share requestType cinfo with recordId, settings and option in data.
            // They differ only in the topic value and the skill variant's extra skillId.
            return StringUtils.of("requestType", "cinfo", "data",
                    StringUtils.buildJson(StringUtils.jsonBuilder("recordId", reqId, "settings", settings), "option",
                            option, "topic", "system.settings"));
        }

        public static JSONObject skillContextPayload(String reqId, String skillId, String option, JSONArray settings) {
            return StringUtils.of("requestType", "cinfo", "data",
                    StringUtils.buildJson(
                            StringUtils.jsonBuilder("recordId", reqId, "settings", settings).put("option", option),
                            "skillId", skillId, "topic", "skill.settings"));
        }
    }
}
