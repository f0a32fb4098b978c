/*
 * Holds one NLU result for the dialog manager: request metadata, the task name, a confidence score
 * and a list of InputSlot entries. The JSONObject constructor reads either a "semantics.request"
 * block or a "baSemantic" block. The copy constructor clones each slot so the copy can be edited
 * on its own, and toJSON writes the fields back in the semantics.request shape. addSlot appends
 * slots after parsing, such as slots marked as referenced.
 */
package com.quavador.javadm;

import app.dialog.CheckUtil;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * nlu数据类.
 */
public class NluResult {

  /**
   * nlu输入.
   */
  public String input;

  /**
   * skillid.
   */
  public String skillId = "";

  /**
   * version.
   */
  public String version;

  /**
   * systime.
   */
  public String systime;

  /**
   * timestamp.
   */
  public String timestamp;

  /**
   * res.
   */
  public String res;

  /**
   * request_task.
   */
  public String task;

  /**
   * 实体数.
   */
  public int slotcount;

  /**
   * slots.
   */
  public List<InputSlot> slots;

  /**
   * confidence.
   */
  public float confidence;

  /**
   * valid.
   */
  public boolean valid;

  /**
   * 
   * @param name name
   * @param value value
   */
  public void addSlot(String name, String value) {
    InputSlot slot = new InputSlot();
    slot.setName(name).setValue(value);
    // Needs slots to be non-null. The default and JSON constructors always create the list; the
    // copy constructor creates it only when the source has one.
    this.slots.add(slot);
  }

  /**
   * 获取input.
   * 
   * @return input string
   */
  public String getInput() {
    return this.input;
  }

  /**
   * 获取nluTask.
   * 
   * @return nluTask string
   */
  public String getNLuTask() {
    return this.task;
  }

  /**
   * 获取skillId.
   * 
   * @return skillId string
   */
  public String getNluSkill() {
    return this.skillId;
  }

  /**
   * 获取skillId.
   * 
   * @return skillId string
   */
  public String getNluSkillId() {
    return this.skillId;
  }

  /**
   * 获取nluTask.
   * 
   * @return nluTask string
   */
  public String getNluTask() {
    return task;
  }

  /**
   * 获取 槽位原值
   * 
   * @return rawvalue
   */
  public List<InputSlot> getRawSlots() {
    return this.slots;
  }

  /**
   * 获取实体数.
   * 
   * @return int slotcount
   */
  public int getSlotCount() {
    return this.slotcount;
  }

  /**
   * 获取timestamp.
   * 
   * @return timestamp string
   */
  public String getTimestamp() {
    return this.timestamp;
  }

  /**
   * 判断是否为空.
   * 
   * @return true:空 false：非空
   */
  public boolean isEmpty() {
    // Empty means no input text, whatever the slots or validity.
    return this.input == null || this.input.isEmpty();
  }


  /**
   * 判断是否有效.
   * 
   * @return true:有效 false：无效
   */
  public boolean isValid() {
    return this.valid;
  }

  /**
   * 更新实体数.
   * 
   * @param count count
   */
  public void setSlotCount(int count) {
    this.slotcount = count;
  }

  /**
   * 输出json字符串.
   * 
   * @return json数据
   */
  public JSONObject toJSON() {
    JSONObject ret = new JSONObject();
    ret.fluentPut("input", this.input);
    ret.fluentPut("skillId", this.skillId);
    ret.fluentPut("version", this.version);
    ret.fluentPut("systime", this.systime);
    ret.fluentPut("timestamp", this.timestamp);
    ret.fluentPut("res", this.res);

    // Slots are nested under semantics.request, so JSON written here is read back through the
    // semantics branch of the JSON constructor. valid is not written, and that constructor derives
    // it from the presence of the semantics key.
    JSONObject request = new JSONObject().fluentPut("task", this.task).fluentPut("slotcount", this.slotcount)
        .fluentPut("confidence", this.confidence).fluentPut("slots", this.slots);
    JSONObject semantics = new JSONObject().fluentPut("request", request);
    ret.fluentPut("semantics", semantics);
    return ret;
  }

  /**
   * 构造函数.
   */
  public NluResult() {
    super();
    this.slotcount = 0;
    this.slots = new ArrayList<>();
  }

  /**
   * 构造函数.
   * 
   * @param nluResult NluResult对象
   */
  public NluResult(NluResult nluResult) {
    super();
    this.input = nluResult.input;
    this.skillId = nluResult.skillId;
    this.version = nluResult.version;
    this.systime = nluResult.systime;
    this.timestamp = nluResult.timestamp;
    this.res = nluResult.res;
    this.task = nluResult.task;
    this.slotcount = nluResult.slotcount;
    this.confidence = nluResult.confidence;
    this.valid = nluResult.valid;
    // Each slot is cloned, so edits to the copy's slots leave the source untouched. A failing
    // clone is caught and ignored, which keeps the slots copied so far.
    try {
      if (nluResult.slots != null) {
        this.slots = new ArrayList<>();
        InputSlot slot;
        for (InputSlot e : nluResult.slots) {
          slot = e.clone();
          this.slots.add(slot);
        }
      }
    } catch (Exception e) {
    }

  }

  /**
   * 更新实体.
   * 
   * @param name name
   * @param value value
   * @param refer refer
   */
  public void addSlot(String name, String value, boolean refer) {

    InputSlot slot = new InputSlot();
    slot.setName(name).setValue(value);
    slot.setRefer(refer);
    this.slots.add(slot);

  }

  /**
   * json数据初始化.
   * 
   * @param root json对象
   */
  public NluResult(JSONObject root) {
    super();
    this.input = root.getString("input");
    this.skillId = root.getString("skillId");
    this.version = root.getString("version");
    this.systime = root.getString("systime");
    this.timestamp = root.getString("timestamp");
    this.res = root.getString("res");
    // The result is valid when either semantic block is present. task, count, confidence and slots
    // start empty, so an invalid result still has a usable slot list.
    this.valid = root.containsKey("semantics") || root.containsKey("baSemantic");

    this.task = "";
    this.slotcount = 0;
    this.confidence = 0.0f;
    this.slots = new ArrayList<>();

    Object slotObject;
    if (this.valid) {
      JSONObject semantics = root.getJSONObject("semantics");
      if (semantics != null) {
        JSONObject request = semantics.getJSONObject("request");
        if (request != null) {
          this.task = request.getString("task");
          this.slotcount = request.getIntValue("slotcount");
          this.confidence = request.getFloatValue("confidence");
          
          // Slots are read only when "slots" is a JSON array; any other type leaves the list
          // empty.
          if (request.containsKey("slots")) {
            slotObject = request.get("slots");
            if (slotObject instanceof JSONArray) {
              JSONArray arr = (JSONArray) slotObject;
              if (arr != null) {
                for (int i = 0; i < arr.size(); i++) {
                  JSONObject el = arr.getJSONObject(i);
                  InputSlot slot = new InputSlot(el);
                  this.slots.add(slot);
                }
              }
            }
          }
        }
      }
      
      // When both blocks exist, baSemantic is applied second. Its task, taken from the root
      // "skill" key, and its score replace the semantics values, while its slots are appended
      // after those already read.
      JSONObject baSemantic = root.getJSONObject("baSemantic");
      if (baSemantic != null) {
        this.task = root.getString("skill");
        JSONObject confidence = baSemantic.getJSONObject("confidence");
        if (confidence != null) {
          this.confidence = confidence.getFloat("score");
        }

        // The task is also exposed as a slot named "intent", followed by a "brief_summary" slot
        // when the alias summary is non-empty; slotcount is not increased for these.
        InputSlot intent = new InputSlot();
        intent.setName("intent").setValue(this.task);
        this.slots.add(intent);
        
        // add briefSummary
        String briefSummary = (String) JSONPath.eval(baSemantic,
            "$.alias.brief_summary");
        if (!CheckUtil.anyEmpty(briefSummary)) {
          intent = new InputSlot();
          intent.setName("brief_summary").setValue(briefSummary);
          this.slots.add(intent);
        }
      }
    }
  }

  /**
   * get nlu result
   * @return NluResult
   */
  public NluResult getNlu() {
    return this;
  }
}
