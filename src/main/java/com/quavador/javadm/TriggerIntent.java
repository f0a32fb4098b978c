/*
 * Parses a trigger request that names a skill, intent and task directly, with optional slots and
 * widget data. Its slots list is created once with the object and is only filled or cleared in
 * place.
 */
package com.quavador.javadm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TriggerIntent {
  public String skillId;
  public String intent;
  public String task;

  public final ArrayList<InputSlot> slots = new ArrayList<>(0);
  
  public JSONObject widget;
  
  
  /**
   * parse json as request
   * @param json json
   * @return TriggerIntent
   */
  public static TriggerIntent parse(JSONObject json) {
    TriggerIntent req = new TriggerIntent();
    
    req.intent = json.getString("intent");
    req.task = json.getString("task");
    req.skillId = json.getString("skillId");
    
    Object slotObj = json.get("slots");
    if (slotObj != null) {
      // Slots may come as a name-to-value object, whose values must be strings or the cast throws,
      // or as an array of full InputSlot JSON objects; any other type leaves the list empty.
      if (slotObj instanceof JSONObject) {
        // 输入为map
        JSONObject slots = (JSONObject) slotObj;
        for (Map.Entry<String, Object> entry : slots.entrySet()) {
          req.slots.add(new InputSlot().setName(entry.getKey()).setValue((String) entry.getValue()));
        }
      } else if (slotObj instanceof JSONArray) {
        // 输入为array
        JSONArray slots = (JSONArray) slotObj;
        for (int i = 0; i < slots.size(); i++) {
          req.slots.add(new InputSlot(slots.getJSONObject(i)));
        }
      }
    }
    
    req.widget = json.getJSONObject("widget");
    
    return req;
  }

  public void clearSlots() {
    // Clears in place because slots is final, so callers holding the list from getSlots see it
    // emptied.
    this.slots.clear();
  }
  
  public String getIntent() {
    return intent;
  }

  public String getSkillId() {
    return skillId;
  }

  public List<InputSlot> getSlots() {
    return slots;
  }
  public void setSlot(String key, String value){
    
  }

  public String getTask() {
    return task;
  }

  public JSONObject getWidget() {
    return widget;
  }
}
