/*
 * Wraps one static string-to-string map of configuration values behind a lazily created singleton
 * and offers typed getters that fall back to defaults when the map is absent or a value is missing
 * or malformed. init must run before put or toString, because those use the map without a null
 * check; the getters tolerate a null map. Path helpers build directories from the DATA_HOME,
 * DUICORE_HOME and CUSTOM_HOME keys, with lowercase-key and data-directory fallbacks.
 * getMicTypeWithUserConfig layers the global config, a MIC_TYPE override and a per-mode JSON
 * override. release clears everything so the next getInstance starts over.
 */
package com.quavador.libcomm.business.config;

import android.text.TextUtils;

import app.config2.ConfigManager;
import app.bus2.Logger;
import app.util.StringUtils;

import com.quavador.libbase.export.bean.GlobalConfig;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig {
    public static final String LOG_TAG = "PlayerConfig";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public volatile static PlayerConfig instance;

    /**
     * Static and shared by every instance; init stores the caller's map itself, so put and
     * release's clear also change that caller's map.
     */
    public static Map<String, String> config;

    public static PlayerConfig getInstance() {
        if (instance == null) {
            synchronized (PlayerConfig.class) {
                if (instance == null) {
                    instance = new PlayerConfig();
                }
            }
        }
        return instance;
    }

    public boolean getBooleanConfig(String key) {
        if (config != null) {
            // Only the exact lowercase string "true" counts; "TRUE", "1" or a missing key all give
            // false.
            return TextUtils.equals(config.get(key), "true");
        } else {
            return false;
        }
    }

    public boolean getBooleanConfig(String key, boolean defaultValue) {
        String value;
        if (config != null) {
            value = config.get(key);
            // An empty or missing value yields defaultValue, but any other non-empty text such as
            // "yes" yields false rather than the default.
            if (!TextUtils.isEmpty(value)) {
                return TextUtils.equals(value, "true");
            }
        }
        return defaultValue;
    }

    public int getIntConfig(String key) {
        return getIntConfig(key, 0);
    }

    public int getIntConfig(String key, int defaultValue) {
        String value;
        if (config != null) {
            value = config.get(key);
            // isDigitsOnly rejects a sign, so "-5" falls back to the default; an all-digit value
            // too large for int, such as "99999999999", passes this check, fails in parseInt and
            // also returns the default.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (Exception exception) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    public String getStringConfig(String key) {
        if (config != null) {
            // Returns null for an absent key, but "" when init has not run.
            return config.get(key);
        }
        return "";
    }

    public String getStringConfig(String key, String defaultValue) {
        String value;
        if (config != null) {
            value = config.get(key);
        } else {
            value = null;
        }
        // An empty stored value is treated like a missing one and replaced by defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    private String joinPath(String path, String... files) {
        // An empty base yields "" whatever files are given, so the path helpers return an empty
        // string rather than a relative path when no home directory is configured.
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            if (files != null) {
                for (String file : files) {
                    // Each segment is passed to StringUtils.appendToString with File.separator, in argument
                    // order, building on the result of the previous segment.
                    path = StringUtils.appendToString(StringUtils.builder(path), File.separator, file);
                }
            }
        }
        return path;
    }

    public String getDataPath(String... files) {
        String dataPath = getStringConfig("DATA_HOME");
        return joinPath(dataPath, files);
    }

    public String getCachePath(String file) {
        // Goes through joinPath, so a missing or empty CACHE_PATH yields an empty string.
        return joinPath(getStringConfig("CACHE_PATH"), file);
    }

    public String getDuicorePath(String... files) {
        String duicorePath = getStringConfig("DUICORE_HOME");
        // Fallback order: DUICORE_HOME, then lowercase duicore_home, then the duicore directory
        // under DATA_HOME; if DATA_HOME is also empty the result is "".
        if (TextUtils.isEmpty(duicorePath)) {
            duicorePath = getStringConfig("duicore_home");
        }
        if (TextUtils.isEmpty(duicorePath)) {
            duicorePath = getDataPath("duicore");
        }
        Logger.logDebugObjects(LOG_TAG, "getDuicorePath = " + duicorePath);
        return joinPath(duicorePath, files);
    }

    public String getDuicoreResPath(String file) {
        return getDuicorePath("res", file);
    }

    public String getCustomPath(String... files) {
        // Same three-step fallback as getDuicorePath, using CUSTOM_HOME, custom_home and the
        // custom directory under DATA_HOME.
        String customPath = getStringConfig("CUSTOM_HOME");
        if (TextUtils.isEmpty(customPath)) {
            customPath = getStringConfig("custom_home");
        }
        if (TextUtils.isEmpty(customPath)) {
            customPath = getDataPath("custom");
        }
        Logger.logDebugObjects(LOG_TAG, "getCustomPath = " + customPath);
        return joinPath(customPath, files);
    }

    public String getCustomResPath(String file) {
        return getCustomPath("res", file);
    }

    public void init(Map<String, String> configParams) {
        config = configParams;
        // configParams must be non-null, since toString is called on it here.
        Logger.logDebugObjects(LOG_TAG, "init = " + config.toString());
    }

    public void put(String key, String value) {
        // Requires init first; the value goes into the caller's original map.
        config.put(key, value);
    }

    public void release() {
        if (config != null) {
            // Clearing empties the map the caller passed to init, not just this holder; afterwards
            // the getters return their defaults until init runs again.
            config.clear();
            config = null;
        }
        // Dropping the instance makes the next getInstance build a new one.
        instance = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{\n");
        for (Map.Entry<String, String> entry : config.entrySet()) {
            sb.append(entry.getKey()).append("='").append(entry.getValue()).append("';\n");
        }
        sb.append("};");
        return sb.toString();
    }

    /**
     * Later sources win: the global config's type for mode (0 with no global config), then
     * MIC_TYPE, then the mode's entry in the PICKUP_MIC_TYPE JSON. With mode "near", global type
     * 1, MIC_TYPE "2" and PICKUP_MIC_TYPE {"near":3} the result is 3; without a "near" key it
     * stays 2.
     */
    public int getMicTypeWithUserConfig(String mode) {
        GlobalConfig config = ConfigManager.getInstance().getGlobalConfig();
        // An empty mode is taken from the global config's pickup string, or "near" when there is
        // no global config.
        if (TextUtils.isEmpty(mode)) {
            if (config != null) {
                mode = config.getPickupStr();
            } else {
                mode = "near";
            }
        }
        int type = 0;
        if (config != null) {
            type = config.getMicType(mode);
        }

        int micType = getInstance().getIntConfig("MIC_TYPE", type);
        String pickupMicTpyeStr = getInstance().getStringConfig("PICKUP_MIC_TYPE");
        if (!TextUtils.isEmpty(pickupMicTpyeStr)) {
            try {
                JSONObject pickupMicJson = new JSONObject(pickupMicTpyeStr);
                micType = pickupMicJson.optInt(mode, micType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return micType;
    }
}
