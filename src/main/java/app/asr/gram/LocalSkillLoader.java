/*
 * Loads the local skill list from ConfigManager unless PlayerConfig's FORCE_DISABLE_LDM flag is
 * set, and indexes every skill by its id. loadLocalSkills drives the work: it fills skillList and
 * sets enabled before indexSkills fills the two maps. When the list is missing, empty or fails to
 * parse, enabled stays false and both maps stay empty.
 */
package app.asr.gram;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bus2.Logger;
import app.config2.ConfigManager;
import app.prefs.LogTags;

/**
 * 本地技能列表加载器
 *
 * 从 ConfigManager 读取本地技能 JSON 数组，
 * 构建 skillId -> 是否支持dispatch 以及 skillId -> 技能 JSONObject 的映射表。
 */
public class LocalSkillLoader {

  public static final String TAG = LogTags.withDmsTag("LdmInit");

  public JSONArray skillList;
  /**
   * A parse failure is caught in loadLocalSkills, so it leaves this false rather than throwing.
   */
  public boolean enabled = false;
  public HashMap<String, JSONObject> skillMap = new HashMap<>();
  /**
   * Keyed by the same id as skillMap. A repeated id replaces the earlier entry in both maps: for
   * [{"id":"a"},{"id":"a","dispatchSupport":false}] the maps end with a -> false and the second
   * object.
   */
  public Map<String, Boolean> skillDispatch = new HashMap<>();

  /**
   * 解析本地技能列表。
   *
   * 流程：
   * 1. 若 FORCE_DISABLE_LDM 为 true，直接跳过（ldm 完全禁用）；
   * 2. 从 ConfigManager 读取本地技能 JSON 字符串；
   * 3. 解析为 JSONArray，若非空则设置 enabled=true 并调用 indexSkills 构建映射表。
   */
  public void loadLocalSkills() {
    if (PlayerConfig.getInstance().getBooleanConfig("FORCE_DISABLE_LDM")) {
      Logger.logInfoObjects(TAG, "disableLdm is true, not use ldm, return...");
      return;
    }

    String str = ConfigManager.getInstance().getLocalSkills();

    try {
      if (!TextUtils.isEmpty(str)) {
        this.skillList = new JSONArray(str);
        // A parsed but empty array such as [] leaves enabled false and skips indexing.
        if ((this.skillList != null) && (this.skillList.length() > 0)) {
          Logger.logDebugObjects(TAG, "mLocalSkillList", this.skillList.length() + "");
          this.enabled = true;
          indexSkills();
        }
      }
      // Logged on both the enabled and the disabled path, but not when parsing threw.
      Logger.logInfoObjects(TAG, "ldm mIsEnable = " + this.enabled);
    }
    catch (Exception localException) {
      AIJavaException.printException(localException);
    }
  }

  /**
   * 遍历技能列表，将每个技能的 id 与 dispatchSupport 标志和完整 JSONObject 分别存入映射表。
   *
   * dispatchSupport 默认值为 true（optBoolean 的 fallback 值）。
   */
  private void indexSkills() {
    for (int i = 0; i < this.skillList.length(); i++) {
      // The try wraps each element separately, so an entry that is not a JSON object is skipped
      // while later skills are still indexed.
      try {
        JSONObject jsonObject = this.skillList.getJSONObject(i);
        this.skillDispatch.put(jsonObject.optString("id"), Boolean.valueOf(jsonObject.optBoolean("dispatchSupport", true)));
        this.skillMap.put(jsonObject.optString("id"), jsonObject);
      } catch (Exception e) {
        AIJavaException.printException(e);
      }
    }
    Logger.logDebugObjects(TAG, "initSkillMap mSkillDispatch = " + (this.skillDispatch == null ? "null" : this.skillDispatch.toString()));

    Logger.logDebugObjects(TAG, "initSkillMap mSkillMap = " + (this.skillMap == null ? "null" : this.skillMap.toString()));
  }
}
