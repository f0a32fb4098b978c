/*
 * Reads product.cfg from the player's custom path into a shared JSON object and answers lookups
 * against it: values under global_config by key path, enable flags, a cached GlobalConfig bean and
 * skill_list entries. Accessors reload the file when the shared object is null, so a failed read
 * is retried on the next call. reload() rereads the file and drops the cached bean. reset() also
 * drops the singleton, so getInstance() then builds a new manager.
 */
package app.config2;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    public static final String TAG = "AIConfig";
    public static volatile ConfigManager sInstance;
    public GlobalConfig globalConfig = null;
    /**
     * Static, so it is shared by every instance, while the synchronized methods lock only on the
     * instance.
     */
    public static volatile JSONObject productConfig;

    /**
     * For global_config {"a":{"enable":true}}, isEnabled("a") gives true; an empty, missing or
     * unparsable value gives false.
     */
    public synchronized boolean isEnabled(String... keys) {
        String configStr = getConfigByPath(keys);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject jsonObject = new JSONObject(configStr);
                return jsonObject.optBoolean("enable");
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return false;
    }

    public ConfigManager() {
        loadProductConfig();
    }

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Errors are swallowed, and productConfig is assigned only after a successful parse, so a
     * failed reload keeps the previous object.
     */
    private void loadProductConfig() {
        try {
            String productConfigPath = PlayerConfig.getInstance().getCustomPath("product.cfg");
            Log.d(TAG, "productConfigPath = " + productConfigPath);
            String productConfigStr = FileIOUtils.readFile2String(productConfigPath);
            Log.d(TAG, "productConfigStr = " + productConfigStr);
            productConfig = new JSONObject(productConfigStr);
        } catch (Exception e) {
        }
    }

    public synchronized String getConfigByPath(String... path) {
        String configStr = null;
        if (productConfig == null) {
            loadProductConfig();
        }
        JSONObject config = productConfig;
        if (config != null) {
            try {
                JSONObject rootObject = config.optJSONObject("global_config");
                if (rootObject == null) {
                    configStr = null;
                } else if (path == null || path.length == 0) {
                    configStr = rootObject.toString();
                } else {
                    // Each key's value is read as text and reparsed as an object for the next key:
                    // for ("a","b") the text of a is parsed and b is read from it. A missing key
                    // gives the empty string, and an empty value is not reparsed, so the next key
                    // reads from the same object.
                    for (String key : path) {
                        if (!TextUtils.isEmpty(configStr)) {
                            rootObject = new JSONObject(configStr);
                        }
                        configStr = rootObject.optString(key);
                    }
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        Log.d(TAG, "configStr = " + configStr);
        return configStr;
    }


    /**
     * Keeps the skill_list entries whose local field is true and returns them as array text: "[]"
     * when none match, and null when the list is absent or not an array.
     */
    public synchronized String getLocalSkills() {
        String configStr = getSkillById("");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONArray localSkillArray = new JSONArray();
                JSONArray skillArray = new JSONArray(configStr);
                for (int i = 0; i < skillArray.length(); i++) {
                    JSONObject jsonObject = skillArray.optJSONObject(i);
                    if (jsonObject.optBoolean("local")) {
                        localSkillArray.put(jsonObject);
                    }
                }
                return localSkillArray.toString();
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
        return null;
    }

    public synchronized void reset() {
        globalConfig = null;
        productConfig = null;
        sInstance = null;
    }

    public synchronized void reload() {
        loadProductConfig();
        globalConfig = null;
    }


    /**
     * Parses global_config into the bean once and serves that copy until reload() or reset()
     * clears it.
     */
    public synchronized GlobalConfig getGlobalConfig() {
        if (globalConfig == null) {
            String configStr = getConfigByPath();
            if (!TextUtils.isEmpty(configStr)) {
                globalConfig = AIGsonUtil.getInstance().jsonToBean(configStr, GlobalConfig.class);
            }
        }
        return globalConfig;
    }

    //获取单个技能的配置
    public synchronized String getSkillById(String skillId) {
        // An empty id returns the whole skill_list text. Otherwise the first entry with a matching
        // id is returned, and when none matches the whole list text comes back.
        String skillConfigStr = null;

        if (productConfig == null) {
            loadProductConfig();
        }

        JSONObject config = productConfig;
        if (config != null) {
            try {
                String skillList = config.optString("skill_list");
                skillConfigStr = skillList;
                if (TextUtils.isEmpty(skillId)) {
                    return skillConfigStr;
                }
                if (!TextUtils.isEmpty(skillList)) {
                    JSONArray jsonArray = config.optJSONArray("skill_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject skillObject = jsonArray.optJSONObject(i);
                        //通过 skill id 获取到单个技能的配置
                        String id = skillObject.optString("id");
                        if (skillId.equals(id)) {
                            return skillObject.toString();
                        }
                    }
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }
        return skillConfigStr;
    }
}
