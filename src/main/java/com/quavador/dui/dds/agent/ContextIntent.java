/*
 * One product or skill context entry: a key and its value, and an option such as "delete".
 * keyValue2JSONArray gives the [{"key": ..., "value": ...}] array the dialog's context update
 * reads.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextIntent {
    public String key;
    public String value;
    public String option;
    public String skillId;

    public ContextIntent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getSkillId() {
        return skillId;
    }

    public JSONArray keyValue2JSONArray() {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("key", key).put("value", value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public String toString() {
        return "ContextIntent{key='" + key + "', value='" + value + "', option='" + option
                + "', skillId='" + skillId + "'}";
    }
}
