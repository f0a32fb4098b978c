/*
 * Runs one local dialogue turn. It reads the skill config file and picks the custom-skill engine
 * or the alternate local engine according to input.nlu.isLocalCustomSkill. It feeds the chosen
 * engine a JSON holding the config and the input, then hands the output to the callback. Timing is
 * recorded around the engine call, and the incoming param and the engine output are published
 * through DdsEventDispatcher as receive and callback payloads.
 */
package app.asr.gram;

import android.text.TextUtils;

import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.abslite.ILocalDMEngine;

import org.json.JSONObject;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dm.local.DdsEventDispatcher;
import app.engine.EngineFactory;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

public class LocalDmFeeder {
    public static final String TAG = LogTags.withDmsTag("ldm_localdm");

    public ILocalDMEngine localEngine;
    public ILocalDMEngine customSkillEngine;
    public LocalDmCallback callback;

    interface LocalDmCallback {
        void onResult(JSONObject result);
    }

    public LocalDmFeeder(LocalDmCallback callback) {
        this.localEngine = EngineFactory.createAltLocalDmEngine();
        this.customSkillEngine = EngineFactory.createLocalDmEngine();
        this.callback = callback;
    }

    /**
     * Runs on the calling thread and blocks until the engine returns; the callback is invoked
     * before the callback payload is published.
     */
    public void feed(String skillJsonFilePath, JSONObject param) {
        if (TextUtils.isEmpty(skillJsonFilePath) || param == null) {
            Logger.logFatalObjects(TAG, "feed wrong params !!!");
            return;
        }
        Logger.logDebugObjects(TAG, "feed"
                , "skillJsonFilePath", skillJsonFilePath);
        Logger.logDebugObjects(TAG, "feed"
                , "input", param.toString());
        String skill = FileIOUtils.readFile2String(skillJsonFilePath);
        JSONObject localDmOutput;
        boolean isLocalCustomSkill;
        try {
            // A missing input or nlu object throws a NullPointerException here, which is caught
            // and treated as not custom.
            isLocalCustomSkill = param.optJSONObject("input").optJSONObject("nlu").optBoolean("isLocalCustomSkill");
        } catch (Exception e) {
            e.printStackTrace();
            isLocalCustomSkill = false;
        }
        Logger.logDebugObjects(TAG, "isLocalCustomSkill = " + isLocalCustomSkill);
        CostTimeTracker.getInstance().ldmTracker.logDmFeedStart(isLocalCustomSkill);
        // The tracker begin above has already run by this point, so an empty config returns
        // without a matching end.
        if (TextUtils.isEmpty(skill)) {
            Logger.logFatalObjects(TAG, "error config ! ");
            return;
        }
        DdsEventDispatcher.notifyPayload("receive", param);
        // Both engines get the same config and input shape; only the engine instance differs.
        if (isLocalCustomSkill) {
            localDmOutput = customSkillEngine.feed(JsonUtils.newBuilder()
                    .put("config", skill)
                    .put("input", param)
                    .build());
        } else {
            localDmOutput = localEngine.feed(JsonUtils.newBuilder()
                    .put("config", skill)
                    .put("input", param)
                    .build());
        }
        CostTimeTracker.getInstance().ldmTracker.logFeedDmCost(isLocalCustomSkill);
        callback.onResult(localDmOutput);
        DdsEventDispatcher.notifyPayload("callback", localDmOutput);
    }
}
