/*
 * Records a dialog task: its name, skill, intent and a snapshot of slot values as DMState.Inform
 * entries, plus an optional recovery task. It converts to and from JSON using the keys "task",
 * "skillId", "intent" and "state". clone gives a copy whose slot map can be changed without
 * affecting the source.
 */
package com.quavador.javadm;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务类.
 */
public class Task implements Cloneable {

  /**
   * 任务名称.
   */
  public String name;

  /**
   * skillId.
   */
  public String skillId;
  
  public String intent;

  /**
   * 对应的state.
   */
  public HashMap<String, DMState.Inform> userGoals;

  /**
   * recovery task
   */
  public Task recovery;
  /**
   * 获取任务名称
   * 
   * @return name任务名称
   */
  public String getName() {
    return this.name;
  }

  /**
   * 获取skillId.
   * 
   * @return skillId string
   */
  public String getSkillId() {
    return this.skillId;
  }

  /**
   * 获取对应的state.
   * 
   * @return state
   */
  public HashMap<String, DMState.Inform> getUserGoals() {
    return this.userGoals;
  }

  /**
   * 更新 当前任务对应的intent
   * 
   * @param intent intent
   */
  public void setIntent(String intent) {
    this.intent = intent;
  }

  /**
   * 更新任务名称.
   * 
   * @param name 任务名称
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * 更新Recovery.
   * 
   * @param recovery recovery任务
   */
  public Task setRecovery(Task recovery) {
    // Stores a clone, so later changes to the argument's fields or slot map do not reach this
    // task. The Inform objects themselves are still shared, and a null argument throws
    // NullPointerException.
    this.recovery = recovery.clone();
    return this;
  }

  /**
   * 更新skillId.
   * 
   * @param skillId skillId
   */
  public void setSkillId(String skillId) {
    this.skillId = skillId;
  }


  /**
   * 更新对应的state.
   * 
   * @param userGoals Map
   */
  public void setUserGoals(HashMap<String, DMState.Inform> userGoals) {
    this.userGoals = userGoals;
  }

  /**
   * 转换为JSON字符串.
   * 
   * @return json字符串
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put("task", this.name);
    json.put("skillId", this.skillId);
    json.put("intent", this.intent);
    if (this.userGoals != null) {
      // The map is written directly under "state". The JSON constructor expects each entry there
      // to be an Inform JSON object and casts it.
      json.put("state", this.userGoals);
    }
    return json;
  }

  /**
   * 构造函数.
   */
  public Task() {
    super();
  }

  /**
   * 解析json配置至Task对象.
   * 
   * @param json json内容
   */
  public Task(JSONObject json) {
    super();
    this.name = json.getString("task");
    this.skillId = json.getString("skillId");
    this.intent = json.getString("intent");
    JSONObject state = json.getJSONObject("state");
    if (state != null) {
      this.userGoals = new HashMap<String, DMState.Inform>();
      for (Map.Entry<String, Object> entry : state.entrySet()) {
        String name = entry.getKey();
        // A value that is not a JSONObject throws ClassCastException.
        JSONObject informjson = (JSONObject) entry.getValue();
        DMState.Inform inform = new DMState.Inform(informjson);
        this.userGoals.put(name, inform);
      }
    }
  }

  @Override
  public Task clone() {
    Task target = new Task();
    target.intent = this.intent;
    target.name = this.name;
    target.skillId = this.skillId;
    if (userGoals != null) {
      // HashMap.clone is shallow: the map is new but holds the same Inform instances. recovery is
      // not copied, so the clone has none.
      target.userGoals = (HashMap<String, DMState.Inform>) this.userGoals.clone();
    }
    return target;
  }

}
