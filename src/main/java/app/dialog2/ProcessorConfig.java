/*
 * Holds the dialog processor's settings in one lazily created shared instance plus a set of static
 * fields. loadConfig reads every value from PlayerConfig, parsing numeric ones from strings, and
 * seeds the skill set from the PERMANENT_SKILL entry through updateSkills. At runtime the node
 * code changes the per-instance flags through the setters, while the static fields keep whatever
 * the last loadConfig call wrote. reset drops the shared instance, so the next getInstance builds
 * a fresh one whose instance fields start at Java defaults until loadConfig runs again.
 */
package app.dialog2;

import android.text.TextUtils;

import app.bus2.Logger;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessorConfig {

    public final static String NETWORK_NONE = "none";
    public final static String NETWORK_2G = "2G";
    public final static String NETWORK_3G = "3G";
    public final static String NETWORK_4G = "4G";
    public final static String NETWORK_WIFI = "WIFI";
    public static final String LOG_TAG = LogTags.withProcessorTag("ProcessorConfig");
    public final static String NETWORK_DEFAULT = "default";

    public boolean wakeupOperationEnabled;
    public String duplexMode;
    public boolean playerScience;
    public String wakeupSkill;
    public boolean closeTips;
    public boolean taskOperationEnabled;
    /**
     * Skill ids mapped to true; only the keys matter to containsSkill. A reader running during
     * updateSkills may see the set empty or partly filled, because it is cleared before it is
     * refilled.
     */
    public Map<String, Boolean> skillIds = new ConcurrentHashMap<>();
    public static volatile ProcessorConfig instance;

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one. The volatile field makes the fully built object visible to other threads.
     */
    public static ProcessorConfig getInstance() {
        if(instance == null) {
            synchronized (ProcessorConfig.class) {
                if(instance == null) {
                    instance = new ProcessorConfig();
                }
            }
        }
        return instance;
    }

    public boolean containsSkill(String skillName) {
        // Null and empty names are rejected up front because ConcurrentHashMap.containsKey throws
        // on a null key.
        if (TextUtils.isEmpty(skillName)) {
            return false;
        }

        return skillIds.containsKey(skillName);
    }

    /**
     * Returns the live map itself, so callers see later updates and any change they make alters
     * this config.
     */
    public Map<String, Boolean> getSkillIds(){
        return skillIds;
    }

    /**
     * Replaces the skill set with the skillId of each object in a JSON array; for example
     * [{"skillId":"a"},{"skillId":"b"}] leaves keys a and b. A null argument returns before
     * clearing, so the previous set stays. Malformed JSON is logged, leaving only the ids parsed
     * before the failure, or none if the array itself cannot be parsed.
     */
    public void updateSkills(String updateSkillsObj) {
        if (updateSkillsObj == null) return;

        skillIds.clear();
        try {
            JSONArray skillsArray = new JSONArray(updateSkillsObj);
            for (int i = 0; i < skillsArray.length(); i++) {
                JSONObject skillObject = skillsArray.getJSONObject(i);
                String skillId = skillObject.optString("skillId");
                skillIds.put(skillId, true);
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * These settings are static, so every ProcessorConfig shares them and reset does not clear
     * them; each loadConfig call overwrites them.
     */
    public static boolean asrRouterPartner;
    public static boolean optOneshotDropWord;
    public static boolean disableWakeupInDialog;
    public static boolean noTts;
    public static boolean vadDisableSignal;
    public static boolean asrIgnoreEmptyResult;
    public static String permanentSkill;
    public static String dmRouter;
    public static String ddsSdkVersion;
    public static String authType;
    public static String aecMode;
    public static String fullduplexCloseDiscardTips;
    public static boolean wakeupRedialog;
    public static int timeoutDmsTaskOperation;
    public static int timeoutWakeupRetOperation;
    public static int shadowMidTime;
    public static int oneshotMidTime;
    public static int oneshotEndTime;
    public static int clickMode;
    public static int timeoutDm;
    public static int timeoutDmQsg;
    public static boolean enableQsgDmTimeout;
    public static int timeoutNativeApi;
    public static boolean useExoPlaySpeakUrl;
    public static boolean enableResetWebsocketsInMainWakeup;

    public static boolean enableLocalDds;
    public static boolean asrTips;
    public static boolean asrBeforeTips;
    public static boolean jsonRpcProtocol;
    public static boolean disableNlgTts;

    /**
     * Reads each setting from PlayerConfig in turn. If a numeric value is not a whole number,
     * Integer.parseInt throws NumberFormatException, which ends the method and leaves the later
     * fields at their old values.
     */
    public void loadConfig() {
        // HALF_DUPLEX is the fallback passed to the getter. CoProcessorNode's restoreDuplexMode
        // may then replace this value with the mode saved in LocalKeysStore.
        duplexMode = PlayerConfig.getInstance().getStringConfig("DUPLEX_MODE", "HALF_DUPLEX");

        closeTips = PlayerConfig.getInstance().getBooleanConfig("CLOSE_TIPS");
        useExoPlaySpeakUrl = PlayerConfig.getInstance().getBooleanConfig("USE_EXO_PLAY_SPEAKURL");

        asrTips = PlayerConfig.getInstance().getBooleanConfig("ASR_TIPS");
        asrBeforeTips = PlayerConfig.getInstance().getBooleanConfig("ASR_BEFORE_TIPS");
        jsonRpcProtocol = PlayerConfig.getInstance().getBooleanConfig("JSONRPC_PROTOCOL");
        disableNlgTts = PlayerConfig.getInstance().getBooleanConfig("DISABLE_NLG_TTS");

        enableLocalDds = PlayerConfig.getInstance().getBooleanConfig("ENABLE_LOCAL_DDS");
        optOneshotDropWord = PlayerConfig.getInstance().getBooleanConfig("OPT_ONESHOT_DROP_WORD");
        disableWakeupInDialog = PlayerConfig.getInstance().getBooleanConfig("DISABLE_WAKEUP_IN_DIALOG");

        noTts = PlayerConfig.getInstance().getBooleanConfig("NO_TTS");
        vadDisableSignal = PlayerConfig.getInstance().getBooleanConfig("VAD_DISABLE_SIGNAL");
        asrIgnoreEmptyResult = PlayerConfig.getInstance().getBooleanConfig("ASR_IGNORE_EMPTY_RESULT");
        permanentSkill = PlayerConfig.getInstance().getStringConfig("PERMANENT_SKILL");
        // Seeds the skill set from the same string. A null result leaves the current set in place,
        // because updateSkills returns before clearing.
        updateSkills(permanentSkill);

        ddsSdkVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");

        dmRouter = PlayerConfig.getInstance().getStringConfig("DM_ROUTER");

        authType = PlayerConfig.getInstance().getStringConfig("AUTH_TYPE");

        aecMode = PlayerConfig.getInstance().getStringConfig("AEC_MODE");
        fullduplexCloseDiscardTips = PlayerConfig.getInstance().getStringConfig("FULLDUPLEX_CLOSE_DISCARD_TIPS");

        // The second argument of each getter is its fallback string. Each result is parsed as an
        // int, for example "10000" for the DMS task-operation timeout.
        timeoutDmsTaskOperation = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TIMEOUT_DMS_TASK_OPERATION", "10000"));
        timeoutWakeupRetOperation = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TIMEOUT_WKUPRET_OPERATION", "3000"));
        shadowMidTime = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("SHADOW_MIDTIME", "500"));
        oneshotMidTime = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("ONESHOT_MIDTIME", "500"));
        oneshotEndTime = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("ONESHOT_ENDTIME", "0"));
        clickMode = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("CLICK_MODE", "0"));
        timeoutDm = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TIMEOUT_DM", "10000"));
        timeoutDmQsg = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TIMEOUT_DM_QSG", "10000"));
        timeoutNativeApi = Integer.parseInt(PlayerConfig.getInstance().getStringConfig("TIMEOUT_NATIVEAPI", "10000"));

        // Only the exact value partner turns this on. Any other value, or a null result, leaves it
        // false.
        asrRouterPartner = TextUtils.equals(PlayerConfig.getInstance().getStringConfig("ASR_ROUTER"), "partner");
        // The test is inverted: redialog stays on unless the value is exactly false, so a null
        // result enables it.
        wakeupRedialog = !TextUtils.equals(PlayerConfig.getInstance().getStringConfig("WAKEUP_REDIALOG"), "false");
        enableQsgDmTimeout = PlayerConfig.getInstance().getBooleanConfig("ENABLE_QSG_DM_TIMEOUT");
        enableResetWebsocketsInMainWakeup = PlayerConfig.getInstance().getBooleanConfig("ENABLE_RESET_WEBSOCKETS_IN_MAIN_WAKEUP");
    }

    public boolean isCloseTips() {
        return closeTips;
    }

    public boolean isPlayerScience() {
        return playerScience;
    }

    public boolean isTaskOperationEnabled() {
        return taskOperationEnabled;
    }

    public boolean isWakeupOperationEnabled() {
        // Logs the flag on every read.
        Logger.logDebugObjects(LOG_TAG, "isWkupOperationEnable", wakeupOperationEnabled);
        return wakeupOperationEnabled;
    }
    /**
     * Clears the shared skill map and forgets the singleton. Code still holding the old reference
     * keeps using that object, and the static settings are untouched.
     */
    public void reset() {
        skillIds.clear();
        instance = null;
    }

    public void setTaskOperationEnabled(boolean taskOperationEnabled) {
        this.taskOperationEnabled = taskOperationEnabled;
    }

    public String getDuplexMode() {
        return duplexMode;
    }

    public void setWakeupSkill(String wakeupSkill) {
        this.wakeupSkill = wakeupSkill;
    }

    public void setCloseTips(boolean closeTips) {
        this.closeTips = closeTips;
    }

    public void setPlayerScience(boolean playerScience) {
        this.playerScience = playerScience;
    }

    public void setWakeupOperationEnabled(boolean wakeupOperationEnabled) {
        this.wakeupOperationEnabled = wakeupOperationEnabled;
    }

    public void setDuplexMode(String duplexMode) {
        this.duplexMode = duplexMode;
    }

    public String getWakeupSkill() {
        return wakeupSkill;
    }
}
