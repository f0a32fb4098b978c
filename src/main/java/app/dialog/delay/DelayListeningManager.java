/*
 * Tracks which skill the dialog manager is in and publishes start-skill, prepare-end-skill and
 * end-skill messages over the bus, so that a dialog can enter a delayed-listening state. The whole
 * feature depends on a config flag that is read once in the constructor. When the flag is off,
 * every entry point returns early and isDelayState reports false. onDialogEnd first records a
 * changed skillId, then may overwrite it with the empty-skill marker. onDialogStart either forces
 * that marker, keeps the current skill for wakeup commands, or clears it.
 */
package app.dialog.delay;

import android.text.TextUtils;

import app.bus2.Logger;
import app.prefs.LogTags;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.SysTopicUtil;

import org.json.JSONObject;

public class DelayListeningManager {
    public static final String TAG = LogTags.withProcessorTag("DelayListening");
    /**
     * Sentinel stored in currentSkillId after a prepare-end-skill. isDelayState compares against
     * it, so it must never equal a real skill id.
     */
    public static final String EMPTY_SKILL_ID = "EMPTY_SKILL_ID_IN_DIALOG";

    public boolean useDelayListening = false;
    /**
     * A null value means no skill is recorded, so the next non-empty skillId that startSkill
     * receives always counts as a change.
     */
    public String currentSkillId; // for control delay listening state
    public BusClient busClient;

    public DelayListeningManager(BusClient busClient) {
        currentSkillId = null;
        this.busClient = busClient;
        // Read only here, so a config change made later is not seen by an existing instance.
        useDelayListening = PlayerConfig.getInstance().getBooleanConfig("USE_DELAY_LISTENING");
        Logger.logDebugObjects(TAG, "USE_DELAY_LISTENING = " + useDelayListening);
    }

    /**
     * 准备发送EndSkill
     */
    private void prepareEndSkill(boolean endSkillDm) {
        Logger.logDebugObjects(TAG, "doPrepareEndSkill endSkillDm = " + endSkillDm);

        if (endSkillDm) {
            // The marker is set even when busClient is null, so isDelayState can turn true without
            // any message having been published.
            currentSkillId = EMPTY_SKILL_ID;
            if (busClient != null) {
                Logger.logDebugObjects(TAG, "send PrepareEndSkill...");
                SysTopicUtil.publishSysDialogPrepareEndSkillDm(busClient, true);
            }
        }
    }

    /**
     * 发送EndSkill
     */
    public void endSkill(String skillId) {
        // Unlike the other methods, this one never touches currentSkillId; the given skillId is
        // passed straight into the published message.
        if (!useDelayListening) {
            return;
        }

        if (busClient != null) {
            Logger.logDebugObjects(TAG, "send EndSkill...");
            SysTopicUtil.publishSysDialogEndSkillDm(busClient, true, skillId);
        }
    }

    /**
     * skillId变化时记录并发送StartSkill
     */
    private void startSkill(String skillId) {
        Logger.logDebugObjects(TAG, "doStartSkill skillId = " + skillId
                + ", mCurrentSkillId = " + currentSkillId);
        // Empty ids and repeats are ignored, so StartSkill is published only on a change. Example:
        // from null, the ids "a", "a", "b" publish twice.
        if (TextUtils.isEmpty(skillId) || TextUtils.equals(skillId, currentSkillId)) {
            return;
        }

        // The id is stored before the flag check, so tracking still happens when publishing is
        // skipped.
        currentSkillId = skillId;
        if (!useDelayListening) {
            return;
        }

        if (busClient != null) {
            Logger.logDebugObjects(TAG, "send StartSkill...");
            SysTopicUtil.publishSysDialogStartSkillDm(busClient, true);
        }
    }

    /**
     * 根据skillId和endSkillDm更新延时倾听状态
     */
    public void onDialogEnd(JSONObject dataObj) {
        if (!useDelayListening) {
            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "USE_DELAY_LISTENING is false, return...");
            return;
        }

        Logger.logDebugObjects(TAG, "dataObj = " + dataObj);

        // The order matters: prepareEndSkill runs second and overwrites the recorded id with the
        // marker. An event carrying skillId "b" and endSkillDm true publishes StartSkill and then
        // PrepareEndSkill, and ends in the delay state. A missing skillId reads as "" and is
        // skipped; a missing endSkillDm reads as false.
        startSkill(dataObj.optString("skillId"));

        prepareEndSkill(dataObj.optBoolean("endSkillDm"));
    }

    /**
     * 对话开始时判断是否进入延时倾听状态
     */
    public void onDialogStart(JSONObject dataObj) {
        if (!useDelayListening) {
            return;
        }
        Logger.logDebugObjects(TAG, "onDialogStart = " + dataObj);

        String reason = dataObj.optString("reason");
        JSONObject custom = dataObj.optJSONObject("custom");
        boolean shouldInterrupt = false;
        if (custom != null) {
            shouldInterrupt = custom.optBoolean("startDelayListening");
        }

        // Three cases: an API start that asks for delayed listening enters the delay state; a
        // wakeup command keeps the skill; any other reason forgets it.
        if (TextUtils.equals(reason, "api.startDialog") && shouldInterrupt) {
            prepareEndSkill(true);
        } else if (TextUtils.equals(reason, "wakeup.command")) {
            // wakeup.command 保持当前skillId
        } else {
            // After clearing, the next skillId from onDialogEnd counts as new and publishes
            // StartSkill again.
            currentSkillId = null;
        }
    }

    /**
     * 重置为空
     */
    public void reset() {
        currentSkillId = null;
    }

    /**
     * 判断是否在延时状态
     */
    public boolean isDelayState() {
        // Both parts are required: with the flag off this returns false even if currentSkillId
        // happens to hold the marker.
        boolean isDelayState = useDelayListening && TextUtils.equals(EMPTY_SKILL_ID, currentSkillId);
        Logger.logDebugObjects(TAG, "isDelayState = " + isDelayState);
        return isDelayState;
    }
}
