/*
 * Keeps the most recent wakeup and pickup setting objects, routing each incoming setting JSON by
 * its "module" field. Each accepted setting replaces the whole stored object rather than merging
 * into it. clear drops both.
 */
package app.avatar.session;

import android.text.TextUtils;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class AgentSettings {

    public static final String TAG = LogTags.withProcessorTag("CommAgentSetting");
    public JSONObject pickupSetting;
    public JSONObject wakeupSetting;

    public JSONObject getPickupSetting() {
        return pickupSetting;
    }

    public JSONObject getWakeupSetting() {
        return wakeupSetting;
    }

    public void clear() {
        this.pickupSetting = null;
        this.wakeupSetting = null;
    }

    /**
     * A null setting is ignored. optString returns "" for a missing module, so that case is logged
     * and dropped too. Any module other than "wakeup" or "pickup" is dropped without a log.
     */
    public void onSettingChanged(JSONObject setting) {
        if (setting == null)
            return;
        Logger.logDebugObjects(TAG, "onSettingChanged = ", setting.toString());
        String module = setting.optString("module");
        if (TextUtils.isEmpty(module)) {
            Logger.logFatalObjects(TAG, "onSettingChanged, invalid module, return...");
           return;
        }
        if (TextUtils.equals(module, "wakeup"))
            this.wakeupSetting = setting;
        if (TextUtils.equals(module, "pickup"))
            this.pickupSetting = setting;
    }

}
