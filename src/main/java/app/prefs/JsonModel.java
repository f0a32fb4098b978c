/*
 * Base for models that serialize themselves to a JSON string through a shared Gson-based helper
 * and report their validity through isValid.
 */
package app.prefs;

import com.quavador.libbase.AIGsonUtil;

/**
 * JSON模型抽象类 提供JSON序列化功能和验证方法
 */
public abstract class JsonModel {

  public String toJson() {
    return AIGsonUtil.getInstance().toJson(this);
  }

  public abstract boolean isValid();
}
