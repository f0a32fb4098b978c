/*
 * Describes one input slot of an intent, read from a config object. Each field is copied only when
 * its key is present. Lists of slots are built in array order for IntentConfig.
 */
package app.dialog.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * config def
 */
public class SkillSlotDef {
    public boolean required;
    public String name;
    public String refName;
    public String entity;
    public String answer;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public String getRefName() {
        return refName;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEntity() {
        return entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAnswer() {
        return answer;
    }

    public static SkillSlotDef fromJson(JSONObject json) {
        SkillSlotDef slot = new SkillSlotDef();
        if (json.containsKey("isRequired")) {
            // Only the value 1 marks a slot as required. 0, 2 or any other number leaves it
            // optional.
            slot.setRequired(json.getInteger("isRequired") == 1);
        }

        if (json.containsKey("refName")) {
            slot.setRefName(json.getString("refName"));
        }

        if (json.containsKey("entity")) {
            slot.setEntity(json.getString("entity"));
        }

        if (json.containsKey("name")) {
            slot.setName(json.getString("name"));
        }

        if (json.containsKey("answer")) {
            // The answer is kept as the toString form of whatever the key holds.
            slot.setAnswer(json.getString("answer"));
        }
        return slot;
    }

    /**
     * Always returns a mutable list, empty for a null or empty array. IntentConfig.findSlot can
     * therefore iterate inputs parsed from an "input" key without a null check.
     */
    public static List<SkillSlotDef> listFromJson(JSONArray arr) {
        List<SkillSlotDef> inputs = new ArrayList<>();
        if (arr == null || arr.size() == 0) {
            return inputs;
        }
        for (int i = 0; i < arr.size(); i++) {
            inputs.add(fromJson(arr.getJSONObject(i)));
        }
        return inputs;
    }

}
