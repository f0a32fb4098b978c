/*
 * Reads the JSON global config stored under one LocalKeysStore key and extracts two settings: the
 * interrupt/wake mode and the DM one-shot flag. Both methods re-read and re-parse the stored
 * string on every call. A JSON parse error is printed, and the default value, 0 or false, is
 * returned. The BusClient parameters are never used.
 */
package app.util;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;

public class GlobalConfigUtil {
    public static final String TAG = "GlobalConfigUtil";

    /**
     * 获取打断/唤醒模式，0：打断模式，1：可听模式，2：可唤醒模式
     *
     * @param busClient DUI Bus总线，查询打断/唤醒模式可不传
     * @return 返回模式类型
     */
    public static int getModuleType(final BusClient busClient) {
        // 0：打断模式，1：可听模式，2：可唤醒模式
        int type = 0;

        try {
            final LocalKeysStore localKeysStore = LocalKeysStore.getInstance();
            final String key = "/local_keys/global_config";
            final String gConf = localKeysStore.getString(key);
            Logger.logInfoObjects(TAG, new StringBuilder().append("gConf = ")
                    .append(gConf).toString());
            final JSONObject configurationJson = new JSONObject(gConf);
            // A missing "module" key, or a value that is not an object, keeps mode 0.
            if (!configurationJson.has("module")) {
                return type;
            }
            JSONObject moduleJsonObj = configurationJson.optJSONObject("module");
            if (moduleJsonObj == null) {
                return type;
            }
            type = moduleJsonObj.optInt("type", 0);
            // 如果是可听模式，检查AEC模式，否则直接返回type
            if (type != 1) {
                return type;
            }
            // 可听模式下不是AEC模式，返回0
            if (!moduleJsonObj.optBoolean("aecenable", true)) {
                return 0;
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return type;
    }

    /**
     * 是否开启DM OneShot特性
     *
     * @param busClient DUI BusClient，此参数无效，可不传
     * @return 返回是否开启的状态
     */
    @Deprecated
    public static boolean isDmOneShotEnabledLegacy(final BusClient busClient) {
        return isDmOneShotEnabled();
    }

    /**
     * 是否开启DM OneShot特性(本地版)
     *
     * @return 返回是否开启的状态
     */
    public static boolean isDmOneShotEnabled() {
        boolean isDmOneShotEnabled = false;
        try {
            LocalKeysStore privateLocalKeysStore = LocalKeysStore.getInstance();
            String key = "/local_keys/global_config";
            String gConf = privateLocalKeysStore.getString(key);
            Logger.logInfoObjects(TAG, new StringBuilder().append("gConf = ")
                    .append(gConf).toString());
            JSONObject configurationJson = new JSONObject(gConf);
            if (configurationJson.has("dm")) {
                // When "dm" exists, the flag is read from dm.oneShot.enable, and a missing
                // "enable" yields false.
                JSONObject dmJsonObj = configurationJson.optJSONObject("dm");
                JSONObject oneShotJsonObj = dmJsonObj == null ? null : dmJsonObj.optJSONObject("oneShot");
                if (oneShotJsonObj != null) {
                    isDmOneShotEnabled = oneShotJsonObj.optBoolean("enable");
                }
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        return isDmOneShotEnabled;
    }
}
