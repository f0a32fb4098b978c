/*
 * Owns one NluProxy engine and shapes the engine's results for local skills before they reach an
 * NluCallback. NluNode constructs it with a callback, passes it the local skill map (which is
 * handed to the engine too), and then calls init. feedNlu sends recognized text to the engine. The
 * NluResultListener created in init reads this class through its static accessors to apply the
 * confidence threshold, and it calls fillDomain and format2DUI before reporting to the callback.
 * The threshold is 0.4 unless the NLU_CONFIDENCE config overrides it.
 */
package app.nlu;

import android.text.TextUtils;

import app.bus2.Logger;
import app.dm.local.DdsEventDispatcher;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NluManager {

    static final String TAG = LogTags.withNluTag("nlu");

    /**
     * Package-visible so NluResultListener can reach skillDomainMap and currentSkill directly.
     */
    NluProxy engine;
    /**
     * Only "idle" or "busy" is ever assigned. This class reads it only for logging.
     */
    private String state = "idle";
    /**
     * NluResultListener rejects any result whose request confidence is strictly below this value.
     */
    private double customConfidence = 0.4;
    private NluCallback processor;
    private HashMap<String, JSONObject> localSkills;

    public NluManager(NluCallback processor) {
        this.processor = processor;
        engine = new NluProxy();
        loadConfidence();
    }

    /**
     * These static accessors let NluResultListener read private fields without exposing them
     * publicly.
     */
    static double getCustomConfidence(NluManager self) {
        return self.customConfidence;
    }

    static NluCallback getProcessor(NluManager self) {
        return self.processor;
    }

    /**
     * Returns a raw HashMap, so callers cast each value to JSONObject.
     */
    static HashMap getLocalSkills(NluManager self) {
        return self.localSkills;
    }

    static void runFormat2DUI(NluManager self, JSONObject jsonObject, String naviCustomSkillId) {
        self.format2DUI(jsonObject, naviCustomSkillId);
    }

    private void loadConfidence() {
        String configConf = PlayerConfig.getInstance().getStringConfig("NLU_CONFIDENCE");
        if (!TextUtils.isEmpty(configConf)) {
            // Double.parseDouble throws NumberFormatException on non-numeric text, and that
            // exception escapes the constructor. Example: "0.6" makes a result with confidence 0.5
            // fail.
            customConfidence = Double.parseDouble(configConf);
        }
        Logger.logDebugObjects(TAG, "mCustomNluConf =", customConfidence);
    }

    public void release() {
        Logger.logDebugObjects(TAG, "release");
        engine.release();
    }

    public void onStart() {
        Logger.logDebugObjects(TAG, "onstart mState =", state);
        // Only the state flag changes here; the engine is not touched.
        state = "busy";
    }

    public void onStop() {
        Logger.logDebugObjects(TAG, "onstop", state);
        state = "idle";
        // The state is set to idle before the engine is stopped.
        engine.stop();
    }

    public void init() {
        // If the engine already reports ready, init returns without registering a second listener.
        if (engine.ensureReady("nlu check")) {
            Logger.logDebugObjects(TAG, "nlu is init successed, return...");
            return;
        }
        Logger.logDebugObjects(TAG, "init nlu...");
        // Every engine result for this manager arrives through this listener.
        engine.init(new NluResultListener(this));
    }

    public boolean isReady() {
        // Readiness here means the engine has a built-in skill path. NluResultListener uses this
        // to decide whether format2DUI runs.
        return engine.hasBuiltinSkillPath();
    }

    public void setEnabled(boolean enabled) {
        engine.setV2Enabled(enabled);
    }

    public void feedNlu(String rec, String pinyin, String skillId, final JSONObject preNluRet) {
        // The payload with reftext, pinyin and skill_id is dispatched as "receive" before the
        // engine is fed. A JSONException only drops fields from this event; the feed still
        // happens.
        JSONObject ldmRet = new JSONObject();
        try {
            ldmRet.put("reftext", rec);
            ldmRet.put("pinyin", pinyin);
            ldmRet.put("skill_id", skillId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DdsEventDispatcher.notifyErrorPayload("receive", ldmRet);
        engine.feedAll(rec, pinyin, skillId, preNluRet);
    }

    /**
     * Fills request.domain from skillDomainMap, keyed by skillId, only when a task is set and
     * domain is empty. A missing semantics or request object throws an exception that is caught,
     * which leaves nluRet unchanged.
     */
    public void fillDomain(JSONObject nluRet) {
        if (null != nluRet) {
            try {
                String skillId = nluRet.optString("skillId");
                JSONObject semantics = nluRet.optJSONObject("semantics");
                JSONObject request = semantics.optJSONObject("request");
                String task = request.optString("task");
                String domain = request.optString("domain");
                if (!TextUtils.isEmpty(task)) {
                    if (TextUtils.isEmpty(domain)) {
                        request.put("domain", this.engine.skillDomainMap.getDomainBySkillId(skillId));
                    }
                }

                if (TextUtils.isEmpty(task)) {
                    if (TextUtils.isEmpty(domain)) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void updateVocabs(String path) {
        engine.updateVocab(path);
    }

    public void setLocalSkills(HashMap<String, JSONObject> localSkills) {
        // The same map reference is kept here and given to the engine, so both read one map.
        this.localSkills = localSkills;
        engine.setSkillMap(localSkills);
    }

    /**
     * Edits jsonObject in place: it renames list-widget slots and sets request.task from the
     * intent slot. It returns without changes when localSkills, semantics, request or slots is
     * missing.
     */
    private void format2DUI(JSONObject jsonObject, String naviCustomSkillId) {
        Logger.logDebugObjects(TAG, " format2DUI start naviResult =", jsonObject);

        if (localSkills == null) {
            Logger.logDebugObjects(TAG, "format2DUI but mLocalSkillList is null, return...");
            return;
        }
        JSONObject semanticsObj = jsonObject.optJSONObject("semantics");
        if (semanticsObj == null) {
            Logger.logFatalObjects(TAG, "format2DUI but semantics is null, return...");
            return;
        }
        JSONObject requestObj = semanticsObj.optJSONObject("request");
        if (requestObj == null) {
            Logger.logFatalObjects(TAG, "format2DUI but request is null, return...");
            return;
        }
        JSONArray jsonArray = requestObj.optJSONArray("slots");
        if (jsonArray == null) {
            Logger.logFatalObjects(TAG, "format2DUI but slots is null, return...");
            return;
        }
        // Computed once from the request and then applied to every slot in the loop.
        boolean isListWidget = isListWidget(requestObj, naviCustomSkillId);
        Logger.logDebugObjects(TAG, "isListWidget =", isListWidget);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject slotsObj = jsonArray.optJSONObject(i);

            if (isListWidget) {
                // In a list widget, these two slot names get a "sys." prefix. All other slot names
                // stay as they are.
                if (TextUtils.equals(slotsObj.optString("name"), "序列号")) {
                    JsonUtils.putSafely(slotsObj, "name", "sys.序列号");
                }
                if (TextUtils.equals(slotsObj.optString("name"), "页码")) {
                    JsonUtils.putSafely(slotsObj, "name", "sys.页码");
                }
            }

            // Only slots named "intent" drive task selection. If several intent slots exist, a
            // later one can overwrite the task set by an earlier one.
            if (slotsObj.optString("name").equals("intent")) {
                String intentValue = slotsObj.optString("value");
                String lastRoundTaskName =
                        this.engine.currentSkill.getTask();
                boolean hasFilledTask = false;
                // Prefer the last round's task if it offers this intent
                if (!TextUtils.isEmpty(lastRoundTaskName)) {
                    JSONObject skillObj = localSkills.get(naviCustomSkillId);
                    JSONArray tasks = null;
                    if (skillObj != null) {
                        tasks = skillObj.optJSONArray("tasks");
                    }
                    if (tasks != null && tasks.length() > 0) {
                        for (int j = 0; j < tasks.length(); j++) {
                            JSONObject taskObj = tasks.optJSONObject(j);
                            // Only the first task whose name matches the last round's task is
                            // checked. The break after this block ends the search whether or not
                            // the intent matched. Example: last task "nav" with intents [a, b] and
                            // intent value b sets task to "nav".
                            if (TextUtils.equals(
                                    taskObj.optString("name"), lastRoundTaskName
                            )) {
                                JSONArray intents = taskObj.optJSONArray("intents");
                                if (intents != null && intents.length() > 0) {
                                    boolean isFoundIntent = false;
                                    for (int k = 0; k < intents.length(); k++) {
                                        JSONObject intentObj = intents.optJSONObject(k);
                                        String intentName = intentObj.optString("name");
                                        if (TextUtils.equals(intentName, intentValue)) {
                                            isFoundIntent = true;
                                            break;
                                        }
                                    }
                                    if (isFoundIntent) {
                                        JsonUtils.putSafely(requestObj, "task", lastRoundTaskName);
                                        hasFilledTask = true;
                                        Logger.logDebugObjects(
                                                TAG,
                                                "usr last round intent available task name = " + lastRoundTaskName
                                        );
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // Otherwise take the first task of the skill that offers this intent
                String availTaskName = null;
                // Example of the fallback: tasks A with intents [x] and B with intents [y, x],
                // given intent x, picks A, because tasks are scanned in array order.
                if (!hasFilledTask) {
                    JSONObject skillObj = localSkills.get(naviCustomSkillId);

                    JSONArray tasks = null;
                    if (skillObj != null) {
                        tasks = skillObj.optJSONArray("tasks");
                    }
                    if (tasks != null && tasks.length() > 0) {
                        for (int j = 0; j < tasks.length(); j++) {
                            JSONObject taskObj = tasks.optJSONObject(j);
                            JSONArray intents = taskObj.optJSONArray("intents");
                            if (intents != null && intents.length() > 0) {
                                for (int k = 0; k < intents.length(); k++) {
                                    JSONObject intentObj = intents.optJSONObject(k);
                                    String intentName = intentObj.optString("name");
                                    if (TextUtils.equals(intentName, intentValue)) {
                                        availTaskName = taskObj.optString("name");
                                        break;
                                    }
                                }
                            }
                            // If no task offers the intent, availTaskName stays null and
                            // request.task is left as it was.
                            if (!TextUtils.isEmpty(availTaskName)) {
                                Logger.logDebugObjects(TAG, "task name = " + availTaskName);
                                JsonUtils.putSafely(requestObj, "task", availTaskName);
                                break;
                            }
                        }
                    }
                }
            }
        }
        Logger.logDebugObjects(TAG, " format2DUI end naviResult =", jsonObject);
    }

    /**
     * Returns true only when skillDomainMap reports the widget type "list". The lookup uses the
     * request domain and the value of the first intent slot, which is an empty string if there is
     * none. The caller has already checked that slots is not null.
     */
    private boolean isListWidget(JSONObject request, String naviCustomSkillId) {
        String naviDomain = request.optString("domain");
        JSONArray naviSlots = request.optJSONArray("slots");
        String naviIntent = "";

        for (int i = 0; i < naviSlots.length(); i++) {
            JSONObject slotJson = naviSlots.optJSONObject(i);
            if (slotJson.optString("name").equals("intent")) {
                naviIntent = slotJson.optString("value");
                break;
            }
        }
        return TextUtils.equals(
                "list",
                this.engine.skillDomainMap.getWidgetBySkillTaskIntent(naviCustomSkillId, naviDomain, naviIntent)
        );
    }

    public interface NluCallback {
        void onNluResult(JSONObject nluret, JSONObject skill, JSONObject error);
    }
}
