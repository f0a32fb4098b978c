/*
 * Handles the final result text of one NluManager's engine and decides what reaches the manager's
 * callback. Text that cannot be parsed is only logged. A missing local skill map, missing
 * semantics, or a confidence below the manager's threshold becomes error 070803. Otherwise the
 * result is completed along one of two paths depending on whether its source is "dui", and it is
 * passed on with the matching skill JSON. Engine errors are forwarded unchanged.
 */
package app.nlu;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.dm.local.DdsEventDispatcher;
import app.prefs.JsonUtils;

import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

public class NluResultListener implements NluProxy.NluCallback {

    final NluManager manager;

    public NluResultListener(NluManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(String result) {
        try {
            Logger.logInfoObjects(NluManager.TAG, "onNluResult", result);
            // The raw text is recorded before parsing, so results that fail to parse are still
            // tracked.
            CostTimeTracker.getInstance().ldmTracker.markLdmNluFeed(result);

            JSONObject nluRet = JsonUtils.parseObject(result);
            // A parse failure sends no callback at all for this result.
            if (nluRet == null) {
                Logger.logFatalObjects(NluManager.TAG, "semantic error!");
                return;
            }

            // The "callback" event goes out before validation, so rejected results are dispatched
            // as well.
            DdsEventDispatcher.notifyErrorPayload("callback", nluRet);

            JSONObject SEMANTICS_OBJ = nluRet.optJSONObject("semantics");
            if (NluManager.getLocalSkills(manager) == null || SEMANTICS_OBJ == null) {
                if (NluManager.getProcessor(manager) != null) {
                    Logger.logDebugObjects(NluManager.TAG, "error onRet");
                    NluManager.getProcessor(manager).onNluResult(
                            null,
                            null,
                            JsonUtils.newBuilder().put("errId", "070803").put("errMsg", result).build()
                    );
                }
                return;
            }

            String skillId = nluRet.optString("skillId");
            String source = nluRet.optString("source");
            JSONObject Request_OBJ = SEMANTICS_OBJ.optJSONObject("request");
            if (Request_OBJ != null) {
                // optDouble returns NaN when confidence is missing, and NaN < threshold is false,
                // so such results pass. Example: with a threshold of 0.4, 0.35 is rejected and 0.4
                // passes because the comparison is strict.
                Double confidence = Request_OBJ.optDouble("confidence");
                Logger.logDebugObjects(
                        NluManager.TAG,
                        "mCustomNluConf =",
                        NluManager.getCustomConfidence(manager),
                        ", confidence =",
                        confidence
                );
                if (confidence < NluManager.getCustomConfidence(manager)) {
                    Logger.logInfoObjects(NluManager.TAG, "nluConf failed, retun error");
                    if (NluManager.getProcessor(manager) != null) {
                        NluManager.getProcessor(manager).onNluResult(
                                null,
                                null,
                                JsonUtils.newBuilder()
                                        .put("errId", "070803")
                                        .put("errMsg", "NLU Out of Confidence Boundary")
                                        .build()
                        );
                    }
                    return;
                }
            }

            JSONObject skill;
            if (TextUtils.equals(source, "dui")) {
                Logger.logInfoObjects(NluManager.TAG, "do dui nlu, skillId =", skillId);
                // The value can be null when the DUI skillId is not in the local map; it is still
                // passed on.
                skill = (JSONObject) NluManager.getLocalSkills(manager).get(skillId);
                manager.fillDomain(nluRet);
            } else {
                Logger.logInfoObjects(NluManager.TAG, "do aidui nlu, skillId =", skillId);
                String domain = nluRet.optString("domain");
                String naviSkillId = null;

                if (Request_OBJ != null) {
                    // A top-level domain takes precedence and is copied into the request;
                    // otherwise the request's domain is used.
                    if (TextUtils.isEmpty(domain)) {
                        domain = Request_OBJ.optString("domain");
                    } else {
                        Request_OBJ.put("domain", domain);
                    }
                }

                naviSkillId = nluRet.optString("skillId");
                // When skillId is missing, it is resolved from the domain through skillDomainMap.
                if (TextUtils.isEmpty(naviSkillId)) {
                    naviSkillId = manager.engine.skillDomainMap.getSkillIdByDomain(domain);
                }

                try {
                    nluRet.put("skillId", naviSkillId);
                    boolean isLocalSkill = manager.engine.skillDomainMap.isLocalCustomSkill(naviSkillId);
                    Logger.logDebugObjects(
                            NluManager.TAG,
                            "domain =",
                            domain,
                            ", naviSkillId =",
                            naviSkillId,
                            ", isLocalCustomSkill =",
                            isLocalSkill
                    );
                    // These added fields are part of the result handed to the callback.
                    nluRet.put("isLocalCustomSkill", isLocalSkill);

                    String resPath = manager.engine.skillDomainMap.getConfigPath(naviSkillId);
                    if (!TextUtils.isEmpty(resPath)) {
                        nluRet.put("customConfigPath", resPath);
                    }

                    // format2DUI runs only when the engine has a built-in skill path. It runs
                    // before fillDomain, so a task it fills can then let fillDomain set the
                    // domain.
                    if (manager.isReady()) {
                        NluManager.runFormat2DUI(manager, nluRet, naviSkillId);
                    }
                    Logger.logDebugObjects(
                            NluManager.TAG, "format end nluRet = " + nluRet.toString()
                    );
                } catch (JSONException e) {
                    // A JSONException here is logged, and the flow continues with whatever fields
                    // were already written.
                    AIJavaException.printException(e);
                }
                // The lookup uses the resolved naviSkillId, not the original top-level value.
                skill = (JSONObject) NluManager.getLocalSkills(manager).get(naviSkillId);
                manager.fillDomain(nluRet);
            }

            if (NluManager.getProcessor(manager) != null) {
                // skill may be null here when the id is not a local skill.
                Logger.logDebugObjects(NluManager.TAG, "correct onRet");
                NluManager.getProcessor(manager).onNluResult(nluRet, skill, null);
            }
        } catch (Exception exception) {
            AIJavaException.printException(exception);
        }
    }

    @Override
    public void onError(JSONObject error) {
        try {
            // The error object is recorded and forwarded as received. The "callback" event is
            // dispatched only when a processor exists.
            CostTimeTracker.getInstance().ldmTracker.logNluFeedError(error.toString());
            Logger.logDebugObjects(NluManager.TAG, "onError", error.toString());
            if (NluManager.getProcessor(manager) != null) {
                DdsEventDispatcher.notifyErrorPayload("callback", error);
                NluManager.getProcessor(manager).onNluResult(null, null, error);
            }
        } catch (Exception exception) {
            AIJavaException.printException(exception);
        }
    }
}
