/*
 * Carries one slot from NLU or trigger input: its name, normalized value, original text and
 * pinyin, entity, position in the sentence and a refer flag. It is either built empty and filled
 * through chained setters, or read from a JSON object. DMState.Inform copies its text fields.
 */
package com.quavador.javadm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InputSlot implements Cloneable {

  public String name;

  public String value;
  /**
   * 槽位在句子中的位置
   */
  public int[] pos = {-1, -1};
  
  /**
   * rawvalue 原始值
   */
  public String rawvalue;

  /**
   * rawpinyin 原始拼音
   */
  public String rawpinyin;
  public String entity;

  /**
   * refer 是否被引用
   */
  public boolean refer = false;

  public InputSlot() {
    super();
  }

  /**
   * json数据初始化.
   * 
   * @param json json数据
   */
  public InputSlot(JSONObject json) {
    super();
    // A null JSON leaves every field at its default. pos stays {-1, -1} unless a "pos" array is
    // given, in which case its first two ints replace those values. The text keys are lowercase
    // "rawvalue" and "rawpinyin".
    if (json != null) {
      this.name = json.getString("name");
      this.value = json.getString("value");
      this.rawvalue = json.getString("rawvalue");
      this.rawpinyin = json.getString("rawpinyin");
      this.entity = json.getString("entity");
      this.refer = json.getBooleanValue("refer");
      JSONArray arr = json.getJSONArray("pos");
      if (arr != null) {
        this.pos[0] = arr.getIntValue(0);
        this.pos[1] = arr.getIntValue(1);
      }
    }
  }

  /**
   * @return the entity
   */
  public String getEntity() {
    return entity;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @return the pos
   */
  public int[] getPos() {
    // Returns the array itself, so a caller writing into it changes this slot.
    return pos;
  }

  /**
   * @return the rawpinyin
   */
  public String getRawpinyin() {
    return rawpinyin;
  }

  /**
   * @return the rawValue
   */
  public String getRawvalue() {
    return rawvalue;
  }

  /**
   * @return the refer
   */
  public boolean getRefer() {
    return refer;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * @param entity the entity to set
   */
  public InputSlot setEntity(String entity) {
    // The setters return this so calls can be chained, as NluResult.addSlot does.
    this.entity = entity;
    return this;
  }

  /**
   * @param name the name to set
   */
  public InputSlot setName(String name) {
    this.name = name;
    return this;
  }


  /**
   * @param rawpinyin the rawpinyin to set
   */
  public InputSlot setRawpinyin(String rawpinyin) {
    this.rawpinyin = rawpinyin;
    return this;
  }

  /**
   * @param rawValue the rawValue to set
   */
  public InputSlot setRawvalue(String rawValue) {
    this.rawvalue = rawValue;
    return this;
  }

  /**
   * @param refer the refer to set
   */
  public InputSlot setRefer(boolean refer) {
    this.refer = refer;
    return this;
  }

  /**
   * @param value the value to set
   */
  public InputSlot setValue(String value) {
    this.value = value;
    return this;
  }
  
  @Override
  public InputSlot clone() throws CloneNotSupportedException {
    // Object.clone is shallow, so a clone shares the pos array with its source; the string fields
    // are immutable, so pos is the only shared part that can change.
    return (InputSlot) super.clone();
  }
}
