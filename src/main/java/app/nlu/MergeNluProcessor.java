/*
 * Wraps a native MergeNlu engine that combines a DUI NLU result and a navi NLU result into one
 * JSON array. The engine is set up once in the constructor with only the resolved path of a Lua
 * script. merge turns the DUI result into a map of every local skill with formatDui, tags the navi
 * result with formatNavi, and passes both with the skill settings to runMergeNlu. runMergeNlu
 * packs the three into one command string and hands it to the engine. The local skill map must be
 * set with setLocalSkills before merge, or the DUI side is sent as an empty object.
 */
package app.nlu;

import android.text.TextUtils;

import app.audio2.LogFileWriter;
import app.bus2.Logger;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.kernel.MergeNlu;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergeNluProcessor {

    private static final String TAG = LogTags.withNluTag("MergeNluJava");

    /**
     * Created and initialized once in the constructor; every merge call reuses this instance
     * through start.
     */
    private MergeNlu mergeNlu;
    /**
     * Maps a skill id to its description JSON. Only formatDui reads it, so it must be assigned
     * before merge. The map is stored as given, not copied here.
     */
    private HashMap<String, JSONObject> localSkills;

    public MergeNluProcessor() {
        mergeNlu = new MergeNlu();
        // The engine config holds a single key, luaPath, built from the resource directory
        // returned by PlayerConfig.
        String luaPath = PlayerConfig.getInstance().getDuicoreResPath("nlu/merge_nlu2.lub");
        String cfg = JsonUtils.newBuilder()
                .put("luaPath", luaPath)
                .build()
                .toString();
        Logger.logDebugObjects(TAG, "MergeNluJava cfg =", cfg);
        // init runs here, before any start call in runMergeNlu can happen.
        mergeNlu.init(cfg);
    }

    public void setLocalSkills(HashMap<String, JSONObject> skills) {
        this.localSkills = skills;
    }

    /**
     * Returns the engine's text output parsed as a JSONArray. It returns null when that text is
     * null or empty, or when parsing it throws a JSONException, which is caught and printed.
     */
    public JSONArray merge(JSONObject inputCnlu, JSONObject inputAidui, JSONObject inputSkillSetting) {
        try {
            Logger.logDebugObjects(
                    TAG,
                    "input skillSetting = ",
                    inputSkillSetting != null ? inputSkillSetting.toString() : "null"
            );
            // formatDui runs before formatNavi. formatNavi writes into the caller's inputAidui
            // object itself rather than into a new object.
            String result = runMergeNlu(
                    formatDui(inputCnlu),
                    formatNavi(inputAidui),
                    inputSkillSetting
            );
            // An empty or null engine result skips parsing and falls through to the null return.
            if (!TextUtils.isEmpty(result)) {
                return new JSONArray(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String runMergeNlu(JSONObject cnludata, JSONObject aiduidata, JSONObject skillSetting) {
        // The measured time covers the three file-log writes and the command building as well as
        // the engine call.
        long startTime = System.currentTimeMillis();

        // A null input is written as empty text in the log file, but it is still put into the
        // command as it was given.
        LogFileWriter.getInstance().log(
                "inputDuiNlu = " + (cnludata != null ? cnludata.toString() : "")
        );
        LogFileWriter.getInstance().log(
                "inputAiduiNlu = " + (aiduidata != null ? aiduidata.toString() : "")
        );
        LogFileWriter.getInstance().log(
                "inputSkillSetting = " + (skillSetting != null ? skillSetting.toString() : "")
        );

        // The engine receives the inputs only under these three keys: cnluJson, aiduiJson and
        // skillsettingsJson. Renaming a key changes what the engine sees.
        final String cmd =
                JsonUtils.newBuilder()
                        .put("cnluJson", cnludata)
                        .put("aiduiJson", aiduidata)
                        .put("skillsettingsJson", skillSetting)
                        .build().toString();
        // The string returned by start is the merge result, and the elapsed time logged next
        // includes this call.
        String mergeNluResult = mergeNlu.start(cmd);
        long time = System.currentTimeMillis() - startTime;
        Logger.logDebugObjects(TAG, "mergeNlu disTime =", time, ", result =", mergeNluResult);

        LogFileWriter.getInstance().log("mergeNluResult = " + mergeNluResult);
        return mergeNluResult;
    }

    private JSONObject formatNavi(JSONObject inputObj) {
        // outputObj is the same reference as inputObj, so the "skill": "aidui" entry lands in the
        // caller's JSON. On a JSONException the method returns null instead.
        JSONObject outputObj = inputObj;
        try {
            Logger.logDebugObjects(TAG, "formatNavi inputObj = ", inputObj.toString());
            outputObj.put("skill", "aidui");
            Logger.logDebugObjects(TAG, "formatNavi outputObj = ", outputObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            outputObj = null;
        }
        return outputObj;
    }

    // Builds a map of every local skill keyed by its id; the matching skill also carries the input as "sem".
    private JSONObject formatDui(JSONObject inputObj) {
        Logger.logDebugObjects(TAG, "formatDui inputObj = ", inputObj);

        // optString returns an empty string when skillId is missing, so skillId is never null and
        // the equals check below cannot throw.
        String skillId = inputObj.optString("skillId");
        JSONObject outputObj = new JSONObject();

        Logger.logDebugObjects(TAG, "formatDui skillId =", skillId);

        try {
            // A null or empty map leaves outputObj as {}.
            if (localSkills != null && !localSkills.isEmpty()) {
                for (JSONObject skill : localSkills.values()) {
                    if (skill == null) {
                        continue;
                    }

                    // Skills whose "local" flag is false or missing are left out of the output
                    // entirely.
                    if (!skill.optBoolean("local")) {
                        continue;
                    }

                    // Entries are keyed by this id. Two skills with the same id overwrite each
                    // other, and HashMap iteration order decides which one remains.
                    String name = skill.optString("id");

                    JSONArray task_arr = skill.optJSONArray("tasks");
                    JSONObject metadata = skill.optJSONObject("metadata");
                    String version = skill.optString("version");
                    boolean ready = skill.optBoolean("ready");
                    boolean lexiconsReady = skill.optBoolean("lexiconsReady");
                    String appName = skill.optString("name");
                    String offlineModel = "nluOfflineModel";
                    JSONObject nluOfflineModel = skill.optJSONObject(offlineModel);
                    // Example: skillId "weather" with local skills "weather" and "music" gives
                    // {"weather": {"sem": ..., "body": {...}}, "music": {"body": {...}}}. Only the
                    // matching skill carries "sem".
                    if (skillId.equals(name)) {
                        JSONObject baseInfo = JsonUtils.newBuilder()
                                .put("tasks", task_arr)
                                .put("metadata", metadata)
                                .put("version", version)
                                .put("id", name)
                                .put("ready", ready)
                                .put("lexiconsReady", lexiconsReady)
                                .put("name", appName)
                                .put(offlineModel, nluOfflineModel)
                                .build();
                        JSONObject sem = JsonUtils.copyJson(inputObj);
                        JSONObject value = JsonUtils.newBuilder()
                                .put("sem", sem)
                                .put("body", baseInfo)
                                .build();
                        outputObj.put(name, value);
                        Logger.logDebugObjects(TAG, "localSkillList contains skillId ", skillId);
                    } else {
                        JSONObject baseInfo = JsonUtils.newBuilder()
                                .put("tasks", task_arr)
                                .put("metadata", metadata)
                                .put("version", version)
                                .put("id", name)
                                .put("ready", ready)
                                .put("lexiconsReady", lexiconsReady)
                                .put("name", appName)
                                .put(offlineModel, nluOfflineModel)
                                .build();
                        JSONObject value = JsonUtils.newBuilder()
                                .put("body", baseInfo)
                                .build();
                        outputObj.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logDebugObjects(TAG, "formatDui outputObj = ", outputObj.toString());
        return outputObj;
    }
}
