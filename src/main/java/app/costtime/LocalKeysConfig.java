/*
 * Typed accessors for runtime settings drawn from two sources: the LocalKeysStore key/value cache
 * and PlayerConfig. Nested holders group the gram-slot paths, the increment-word priority and the
 * cloud oneshot JSON, which is parsed once into a static field and then reused. The version
 * readers load a file from a home directory found through the store or config, and return an empty
 * string on any failure.
 */
package app.costtime;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.CheckUpdateResultBean;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.config2.ConfigManager;
import app.prefs.JsonUtils;

public class LocalKeysConfig {
    public static final String TAG = "LocalKeysConfigUtil";

    /**
     * Both paths sit under the duicore resource directory, and the bin map file lies inside the
     * slot directory.
     */
    public static class GramSlotPaths {

        public static String getSlotDirectory() {
            return PlayerConfig.getInstance().getDuicoreResPath("/asr/gram_slot/");
        }

        public static String getSlotBinMapPath() {
            return getSlotDirectory() + "slot_bin.map";
        }
    }

    public static class IncrementPriority {
        public static final String HOTWORD_FIRST = "HOTWORD_FIRST";
        public static final String GLOBALWORD_FIRST = "GLOBALWORD_FIRST";
        public static final String INCREMENT_PRIORITY_KEY = "INCREMENT_PRIORITY";

        /**
         *
         * @param type 可选值见：HOTWORD_FIRST和GLOBALWORD_FIRST
         */
        public static void setPriority(String type){
            // Saved with override false, so the value lives only in the in-memory cache and is
            // never persisted; a newly built store no longer has it.
            LocalKeysStore.getInstance().saveKey(INCREMENT_PRIORITY_KEY, type,false);
        }

        /**
         * 用户增量词条优先识别
         */
        public static boolean isHotwordFirst(){
            // Defaults to HOTWORD_FIRST, so an unset key reads as hotword-first.
            String priority = LocalKeysStore.getInstance().getString(INCREMENT_PRIORITY_KEY, HOTWORD_FIRST);
            Logger.logDebugObjects(TAG,"isHotwordFirst =",priority);
            return TextUtils.equals(priority,HOTWORD_FIRST);
        }
        public static boolean isGlobalwordFirst(){
            // No default is given here, so an unset key reads as empty and this returns false;
            // unset therefore means hotword-first for both checks.
            String priority = LocalKeysStore.getInstance().getString(INCREMENT_PRIORITY_KEY);
            Logger.logDebugObjects(TAG,"isHotwordFirst =",priority);
            return TextUtils.equals(priority,GLOBALWORD_FIRST);
        }

    }

    public static class CloudOneshotConfig {
        public static final int DEFAULT_WAKEUP_TIME = 1500;
        /**
         * Null until loadConfig runs, and it stays null when the config string fails to parse, so
         * each getter then retries the parse on every call.
         */
        public static JSONObject cachedJson;

        public static void loadConfig(){
            String config = PlayerConfig.getInstance().getStringConfig("CLOUD_ONESHOT_CONFIG");
            try {
                if(!TextUtils.isEmpty(config)){
                    cachedJson = new JSONObject(config);
                }else{
                    // Missing config gives an empty object rather than null, so later getters skip
                    // reloading and return their own defaults.
                    cachedJson = new JSONObject();
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }

        public static boolean isCloudOneshotEnabled(){
            if(cachedJson == null){
                loadConfig();
            }
            if(cachedJson != null){
                return cachedJson.optBoolean("enableOneshot");
            }
            return false;
        }

        public static int getCacheWakeupTime(){
            if(cachedJson == null){
                loadConfig();
            }
            if(cachedJson != null){
                // Example: {"cacheWakeupTime":800} gives 800, while a missing or non-numeric field
                // gives 1500.
                return cachedJson.optInt("cacheWakeupTime",DEFAULT_WAKEUP_TIME);
            }else{
                return DEFAULT_WAKEUP_TIME;
            }
        }

        public static String getOneshotType(){
            if(cachedJson == null){
                loadConfig();
            }
            if(cachedJson != null){
                return cachedJson.optString("oneshotType");
            }else{
                // Null comes back only when parsing failed; a parsed object without oneshotType
                // gives an empty string.
                return null;
            }
        }



    }

    public static boolean isQsgEnabledInLdm(){
        return PlayerConfig.getInstance().getBooleanConfig("ENABLE_QSG_IN_LDM");
    }

    /**
     * Persisted through the writer thread; isOneshotEnabled treats only the exact value "enable"
     * as on.
     */
    public static void saveOneshot(String str){
        LocalKeysStore.getInstance().saveKey("/local_keys/oneshot",str);
    }

    public static String getDuicoreVersion(){
        try {
            String duicore_home = LocalKeysStore.getInstance().getString("/local_keys/duicore_home");
            String info = FileIOUtils.readFile2String(duicore_home + "/res/version.json");
            if (!TextUtils.isEmpty(info)) {
                JSONObject jobj = new JSONObject(info);
                // A version.json without a duicore object throws NullPointerException here, which
                // is caught and leads to the empty-string return.
                String version = jobj.optJSONObject("duicore").optString("version");
                return version;
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        return "";
    }


    public static boolean isGlobalPcmEnabled(){
        boolean getEnableGlobalPcm = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DMASP_IN_GLOBAL");
        Logger.logDebugObjects(TAG,"getEnableGlobalPcm =",getEnableGlobalPcm);
        return getEnableGlobalPcm;
    }


    public static boolean isOneshotEnabled(){
        String oneShot = LocalKeysStore.getInstance().getString("/local_keys/oneshot");
        boolean getOneshotEnable;
        // A stored value always wins, and any value other than "enable" means off; the dm oneShot
        // flag from ConfigManager decides only when nothing is stored.
        if(TextUtils.isEmpty(oneShot)){
            getOneshotEnable = ConfigManager.getInstance().isEnabled("dm", "oneShot");
        }else{
            getOneshotEnable = TextUtils.equals(oneShot, "enable");
        }

        Logger.logDebugObjects(TAG,"getOneshotEnable = " + getOneshotEnable);
        return getOneshotEnable;
    }

    public static String getCustomVersion(){
        String customHome = LocalKeysStore.getInstance().getString("/local_keys/custom_home");
        // Home lookup order: the stored custom_home key, then the CUSTOM_HOME config, then the
        // "custom" data path.
        if (TextUtils.isEmpty(customHome)) {
            customHome = PlayerConfig.getInstance().getStringConfig("CUSTOM_HOME");
        }
        if (TextUtils.isEmpty(customHome)) {
            customHome = PlayerConfig.getInstance().getDataPath("custom");
        }

        if (FileUtils.isDir(customHome)) {
            try {
                String customVersion = FileIOUtils.readFile2String(customHome + "/meta-data.info");
                if (!TextUtils.isEmpty(customVersion)) {
                    CheckUpdateResultBean.ResultBean.MetaDataBean metaDataBean =
                            (CheckUpdateResultBean.ResultBean.MetaDataBean)
                                    AIGsonUtil.getInstance().jsonToBean(customVersion,
                                            CheckUpdateResultBean.ResultBean.MetaDataBean.class);
                    // The version comes from meta-data.info parsed as a MetaDataBean; any read or
                    // parse failure is caught and falls through to the empty string.
                    return metaDataBean.getVersion();
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        return "";
    }

    public static boolean hasWakeupQuickstart(){
        try {
            String runtime_weakup =LocalKeysStore.getInstance().getString("/local_keys/wakeup_quickstart");
            if (!TextUtils.isEmpty(runtime_weakup)) {
                JSONObject jsonObject = new JSONObject(runtime_weakup);
                // True only for a stored value that parses as a JSON object with at least one
                // field; malformed JSON is ignored and reads as false.
                if (jsonObject.length() > 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
        }
        return false;
    }

    public static JSONObject getExtInfo(String csType){
        String extInfo = LocalKeysStore.getInstance().getString("/local_keys/BA/extInfo");
        JSONObject extInfoJson;
        // A stored value not starting with "{" is replaced by an empty object instead of being
        // parsed.
        if (TextUtils.isEmpty(extInfo) || !extInfo.startsWith("{")) {
            extInfoJson = new JSONObject();
        } else {
            extInfoJson = JsonUtils.parseObject(extInfo);
        }

        try {
            // enablePredict is always overwritten from config. enableTextFilter is forced true for
            // globalAsrInputText and false for vadTimeOutInputText, and is left as stored for any
            // other type, including null.
            extInfoJson.put("enablePredict", PlayerConfig.getInstance().getBooleanConfig("ENABLE_PREDICT"));
            if (TextUtils.equals(csType, "globalAsrInputText")) {
                extInfoJson.put("enableTextFilter", true);
            }
            if (TextUtils.equals(csType, "vadTimeOutInputText")) {
                extInfoJson.put("enableTextFilter", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extInfoJson;
    }

    public static JSONObject getDefaultExtInfo() {
        return getExtInfo(null);
    }
}
