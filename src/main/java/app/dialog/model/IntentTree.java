/*
 * Parses the whole dialog configuration string, keeping its "config" section and building a
 * SkillConfig for each entry of the "tasks" section. Each new tree registers itself in a
 * thread-local. current() thus returns the tree most recently built on the calling thread, or null
 * on a thread that never built one. The lookup helpers chain skill, intent and slot lookups.
 */
package app.dialog.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * app config
 */
public class IntentTree {
    public static final String TASKS_KEY = "tasks";
    public static final String CONFIG_KEY = "config";
    public static ThreadLocal<IntentTree> CURRENT = new ThreadLocal<>();
    public final JSONObject config;
    public final Map<String, SkillConfig> skills;

    public IntentTree(String config) {
        JSONObject conf = JSON.parseObject(config);
        this.config = conf.getJSONObject(CONFIG_KEY);

        skills = new HashMap<>();
        if (conf.getJSONObject(TASKS_KEY) != null) {
            for (Map.Entry<String, Object> skill : conf.getJSONObject(TASKS_KEY).entrySet()) {
                skills.put(skill.getKey(), new SkillConfig(skill.getKey(), (JSONObject) JSON.toJSON(skill.getValue())));
            }
        }

        IntentTree.CURRENT.set(this);
    }

    public static IntentTree current() {
        return CURRENT.get();
    }

    public SkillConfig getSkill(String skillName) {
        if (skills != null && skills.containsKey(skillName)) {
            return skills.get(skillName);
        } else {
            return null;
        }
    }

    public boolean hasSkill(String skillName) {
        return skills.containsKey(skillName);
    }

    /**
     * Assumes the skill and intent exist. getSkill and getIntent return null for unknown names,
     * and the chained call then throws NullPointerException. The same holds for getInput and
     * findFirstInput.
     */
    public boolean hasInput(String skillName, String intentName, String slotName) {
        return getSkill(skillName).getIntent(intentName).findSlot(slotName) != null;
    }

    public SkillSlotDef getInput(String skillName, String intentName, String slotName) {
        SkillSlotDef input = getSkill(skillName).getIntent(intentName).findSlot(slotName);
        if (input != null) {
            return input;
        }

        return null;
    }

    public String findFirstInput(String skillName, String slotName) {
        return getSkill(skillName).findFirstInput(slotName);
    }

    public String getDataFrom() {
        return config.getString("dataFrom");
    }
}
