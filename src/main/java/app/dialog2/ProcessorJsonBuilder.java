/*
 * Static helpers that build the small JSON payloads the dialog code sends on the bus. Most chain
 * the JsonUtils builder, putting keys in the order written. The methods returning String serialize
 * the result at once, while the rest return the JSONObject for further changes. buildReason and
 * buildFrom use a bare JSONObject, log rather than rethrow a JSONException, and always return the
 * object.
 */
package app.dialog2;

import com.quavador.dui.manager.AIJavaException;

import app.prefs.JsonUtils;
import app.util2.UuidUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessorJsonBuilder {

    public static String buildIntentMessage(String text, String skillId, String skillName, String taskName, String intentName,
                                     String input, String type) {
        return JsonUtils.newBuilder().put("text", text).put("skillId", skillId).put("skillName", skillName)
                .put("taskName", taskName)
                .put("intentName", intentName)
                .put("input", input)
                .put("type", type).build().toString();
    }

    public static JSONObject buildReason(String state) {
        JSONObject bean = new JSONObject();
        try {
            bean.put("reason", state);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return bean;
    }

    public static JSONObject buildFinalTextMessage(String text, String type) {
        // Sets eof to 1. This is the one difference from buildTextMessage, which has no eof key
        // and returns a String.
        return JsonUtils.newBuilder().put("eof", 1).put("text", text).put("type", type).build();
    }


    public static String buildTextMessage(String text, String type) {
        return JsonUtils.newBuilder().put("text", text).put("type", type).build().toString();
    }

    public static JSONObject buildPlayerState(String type) {
        // A new UUID is generated on each call, so two player-state messages normally carry
        // different requestIds.
        return JsonUtils.newBuilder().put("playerState", type).put("requestId", UuidUtil.generateUuid()).build();
    }

    public static JSONObject buildPinyin(String pinyin) {
        return JsonUtils.newBuilder().put("pinyin", pinyin).build();
    }

    public static JSONObject buildFrom(String from) {
        JSONObject bean = new JSONObject();
        try {
            bean.put("from", from);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return bean;
    }

    public static JSONObject buildTypeMessage(String type) {
        // Same as buildTypeAndTtsCtrl with a null ttsCtrl.
        return buildTypeAndTtsCtrl(type, null);
    }

    public static String buildAsrResult(String text, int eof, String type, String recordId) {
        // The topic key is always asr.speech.result; eof comes from the caller as an int.
        return JsonUtils.newBuilder().put("text", text).put("eof", eof).put("type", type).put("topic", "asr.speech.result")
                .put("recordId", recordId).build().toString();
    }

    public static JSONObject buildTypeAndTtsCtrl(String type, String ttsCtrl) {
        return JsonUtils.newBuilder().put("type", type).put("ttsCtrl", ttsCtrl).build();
    }

    public static JSONObject buildRemainSpeaking(String type, boolean remainSpeaking) {
        return JsonUtils.newBuilder().put("type", type).put("remainSpeaking", remainSpeaking).build();
    }

    /**
     * The intent argument is stored under task, and the intent key holds a fixed value. Example:
     * buildPageSelect("t", "s", "2") gives {skillId: s, async: {slots: [{value: 2, name: ...}],
     * task: t, intent: ..., skillId: s}}.
     */
    public static JSONObject buildPageSelect(String intent, String skillId, String pageCode) {
        JSONObject slot = JsonUtils.newBuilder().put("value", pageCode).put("name", "sys.页码").build();
        JSONObject async = JsonUtils.newBuilder().put("slots", new JSONArray().put(slot)).put("task", intent)
                .put("intent", "sys.用户选择").put("skillId", skillId).build();
        return JsonUtils.newBuilder().put("skillId", skillId).put("async", async).build();
    }

    public static String buildGreeting(String type, String greeting) {
        // Same as buildGreetingWithCustom with a null custom object.
        return buildGreetingWithCustom(type, greeting, null);
    }

    public static String buildVarResultMessage(String var, int eof, String type, String recordId) {
        return JsonUtils.newBuilder().put("var", var).put("eof", eof).put("type", type).put("recordId", recordId).build()
                .toString();
    }

    public static String buildGreetingWithCustom(String type, String greeting, JSONObject obj) {
        return JsonUtils.newBuilder().put("type", type).put("greeting", greeting).put("custom", obj).build().toString();
    }

    public static JSONObject buildSkillRequest(JSONObject skill) {
        // Lifts skillId out of the given object to the top level and nests
        // JsonUtils.copyJson(skill) under async.
        String skillId = skill.optString("skillId");

        return JsonUtils.newBuilder().put("skillId", skillId).put("async", JsonUtils.copyJson(skill)).build();
    }

    public static String buildCommand(String command, JSONObject param) {
        return JsonUtils.newBuilder().put("command", command).put("param", param).build().toString();
    }
}
