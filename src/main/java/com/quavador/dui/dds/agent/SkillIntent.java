/*
 * An intent to trigger in a skill without speech: skill id or name, task, intent and slots.
 * toJson gives the fields the dialog's intent request reads (skillId, skill, task, intent, slots);
 * slots is JSON text and is sent parsed, or left out when it is empty or not JSON.
 */
package com.quavador.dui.dds.agent;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SkillIntent {
    public String skillId;
    public String skillName;
    public String taskName;
    public String intentName;
    public String slots;

    public SkillIntent(String skillId, String taskName, String intentName, String slots) {
        this.skillId = skillId;
        this.taskName = taskName;
        this.intentName = intentName;
        this.slots = slots;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("skillId", skillId);
            if (!TextUtils.isEmpty(skillName)) {
                obj.put("skill", skillName);
            }
            obj.put("task", taskName);
            obj.put("intent", intentName);
            if (!TextUtils.isEmpty(slots)) {
                Object parsed = new JSONTokener(slots).nextValue();
                if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                    obj.put("slots", parsed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
