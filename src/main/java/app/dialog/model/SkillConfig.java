/*
 * Holds one skill's intents. The constructor turns each entry of the given skill object into an
 * IntentConfig keyed by the entry name. The class then answers lookups either by intent name or by
 * slot name across all of its intents.
 */
package app.dialog.model;

import java.util.HashMap;
import java.util.Map;

import app.dialog.CheckUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SkillConfig {
    public final String name;
    public final Map<String, IntentConfig> intents;

    public SkillConfig(String name, JSONObject skill) {
        this.name = name;
        this.intents = new HashMap<>();
        for (Map.Entry<String, Object> intent : skill.entrySet()) {
            intents.put(intent.getKey(),
                    new IntentConfig(intent.getKey(), (JSONObject) JSON.toJSON(intent.getValue())));
        }
    }

    public Map<String, IntentConfig> getIntents() {
        return intents;
    }

    public String getName() {
        return name;
    }


    /**
     * Scans the intents in HashMap iteration order and returns the first slot value that
     * CheckUtil.anyEmpty does not reject. When several intents fill the slot, which one wins is
     * not fixed. Returns "" when no intent has a value.
     */
    public String findFirstInput(String slotName) {
        //找到第一个有值的对应槽位
        String slot = "";
        if (getIntents() != null) {
            for (IntentConfig intent : getIntents().values()) {
                String inputValue = intent.getInputValue(slotName);
                if (!CheckUtil.anyEmpty(inputValue)) {
                    return intent.getInputValue(slotName);
                }
            }
        }
        return slot;
    }

    public IntentConfig getIntent(String intentName) {
        if (intents != null && intents.containsKey(intentName)) {
            return intents.get(intentName);
        }
        return null;
    }
}
