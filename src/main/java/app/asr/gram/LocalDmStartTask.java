/*
 * Handles one start request for the local dialogue manager by branching on requestType. A speech
 * request prepares a new voice turn, records the session, record, wake-up word and source, and
 * publishes local ASR and NLU start topics. Text, event, intent, data, sync and error requests are
 * each wrapped in a JSON input and sent to a matching local_dm.input topic. A cinfo request
 * publishes a settings result. An unknown type does nothing after the session check and the busy
 * marking.
 */
package app.asr.gram;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.DmsTopicUtil;
import com.quavador.libcomm.business.topic.LanveVelTopicUtil;
import com.quavador.libcomm.business.topic.NluTopicUtil;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

public class LocalDmStartTask implements Runnable {
    public final LocalDm manager;
    public final JSONObject startObj;

    public LocalDmStartTask(LocalDm manager, JSONObject startObj) {
        this.manager = manager;
        this.startObj = startObj;
    }

    @Override
    public void run() {
        if (this.startObj == null) {
            Logger.logFatalObjects(LocalDm.TAG, "start failed", "startObj is null");
            return;
        }
        Logger.logInfoObjects(LocalDm.TAG, "ldm start, param =", this.startObj.toString());
        // onConnectState(0) runs first only when the stored and the incoming session ids are both
        // non-empty and differ; an empty id on either side skips the check.
        if (!TextUtils.isEmpty(manager.sessionId) && !TextUtils.isEmpty(this.startObj.optString("sessionId"))) {
            if (!TextUtils.equals(manager.sessionId, this.startObj.optString("sessionId"))) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "stop before start", "self.sessionId", manager.sessionId, "param.sessionId", "" + this.startObj.optString("sessionId"));
                manager.onConnectState(0);
            }
        }
        String requestType = this.startObj.optString("requestType");
        // Every type except cinfo marks ASR busy, unknown types included.
        if (!TextUtils.equals("cinfo", requestType)) {
            manager.setAsrState("busy");
        }
        if (TextUtils.equals("speech", requestType)) {
            // firstDialog defaults to false when the key is absent.
            manager.firstDialog = this.startObj.optBoolean("firstDialog", false);
            this.startObj.optBoolean("resetDialog", false);
            Logger.logDebugObjects(LocalDm.TAG
                    , "mFirstDialog =", manager.firstDialog);
            Logger.logDebugObjects(LocalDm.TAG
                    , "handle speech");
            manager.qsgDm.handleStart(this.startObj);
            manager.prepareLdm();
            // optString with a fallback keeps the stored value when the key is missing. aiType has
            // no fallback, so a missing key stores an empty string as the source.
            manager.sessionId = this.startObj.optString("sessionId", manager.sessionId);
            manager.recordId = this.startObj.optString("recordId", manager.recordId);
            manager.wakeupWord = this.startObj.optString("wakeupWord", manager.wakeupWord);
            manager.source = this.startObj.optString("aiType");
            // This runs before setLdmState below, so it only logs when an earlier speech turn is
            // still marked busy.
            if (TextUtils.equals("busy", manager.ldmState)) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "already running");
            }
            LanveVelTopicUtil.publishLanveVelStart(manager.busClient, "ldm", true);
            NluTopicUtil.publishLocalNluStart(manager.busClient, "ldm");
            manager.setLdmState("busy");
            // Each new speech turn starts with the speech-text flag cleared.
            manager.speechTextSent = false;
        } else if (TextUtils.equals("text", requestType)) {
            // For text requests, data holds the reference text itself.
            String refText = this.startObj.optString("data");
            manager.setLdmState("busy");
            NluTopicUtil.publishLocalNluStart(manager.busClient, "ldm");
            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("sessionId", this.startObj.optString("sessionId"))
                    .put("refText", refText)
                    .put("pinyin", this.startObj.optString("refText_pinyin"))
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("cdm_asrret", this.startObj.optString("cdm_asrret"))
                    .build();
            manager.dispatchTopic("local_dm.input.text", ldmInputObj);
        } else if (TextUtils.equals("event", requestType)) {
            // Here data must render as a non-empty string. optJSONObject then gives null when data
            // is a plain string rather than an object.
            if (TextUtils.isEmpty(this.startObj.optString("data"))) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "request refText need.");
                return;
            }

            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("sessionId", this.startObj.optString("sessionId"))
                    .put("eventId", this.startObj.optString("eventId"))
                    .put("id", this.startObj.optString("id"))
                    .put("widget", this.startObj.optJSONObject("data"))
                    .build();
            manager.dispatchTopic("local_dm.input.event", ldmInputObj);
        } else if (TextUtils.equals("intent", requestType)) {
            // Same rule as for event: a non-empty data value is required, and only an object value
            // is forwarded.
            if (TextUtils.isEmpty(this.startObj.optString("data"))) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "request refText need.");
                return;
            }

            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("sessionId", this.startObj.optString("sessionId"))
                    .put("data", this.startObj.optJSONObject("data"))
                    .build();
            manager.dispatchTopic("local_dm.input.intent", ldmInputObj);
        } else if (TextUtils.equals("data", requestType)) {
            // Same check as for intent; the input shape matches too, and only the dispatched topic
            // differs.
            if (TextUtils.isEmpty(this.startObj.optString("data"))) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "request refText need.");
                return;
            }
            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("sessionId", this.startObj.optString("sessionId"))
                    .put("data", this.startObj.optJSONObject("data"))
                    .build();
            manager.dispatchTopic("local_dm.input.data", ldmInputObj);
        } else if (TextUtils.equals("cinfo", requestType)) {
            // When data is missing or not a JSON object, the recordId is left empty.
            JSONObject cinfoDataObj = this.startObj.optJSONObject("data");
            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", cinfoDataObj != null ? cinfoDataObj.optString("recordId") : "")
                    .build();

            // system.settings goes to the speech bus and skill.settings to the ASR bus; any other
            // topic builds the input but publishes nothing.
            if (TextUtils.equals("system.settings", this.startObj
                    .optString("topic"))) {
                DmsTopicUtil.publishSystemSettingsResult(manager.busClient, ldmInputObj);
            } else if (TextUtils.equals("skill.settings", this.startObj
                    .optString("topic"))) {
                DmsTopicUtil.publishSkillSettingsResult(manager.busClient, ldmInputObj);
            }
        } else if (TextUtils.equals("sync", requestType)) {
            if (TextUtils.isEmpty(this.startObj.optString("data"))) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "request refText need.");
                return;
            } else {
                // If data.async.dispatchEvent exists, only its playerState is passed on and
                // nothing is dispatched. Otherwise the async object, with skillId copied in,
                // becomes the data; if data is not an object or has no async, the data is null.
                JSONObject syncInputObj = startObj.optJSONObject("data");
                JSONObject asyncObj = null;
                if (syncInputObj != null) {
                    asyncObj = syncInputObj.optJSONObject("async");
                    if (asyncObj != null) {
                        JSONObject dispatchEventObj = asyncObj.optJSONObject("dispatchEvent");
                        if (dispatchEventObj != null) {
                            // 只考虑 playerState 字段
                            Logger.logDebugObjects(LocalDm.TAG
                                    , "async now is dispatchEvent =", dispatchEventObj);
                            String playerState = dispatchEventObj.optString("playerState");
                            manager.qsgDm.handlePlayerState(playerState);
                            return;
                        } else {
                            try {
                                // This writes skillId into the request's own async JSON, which
                                // changes startObj itself.
                                asyncObj.put("skillId", syncInputObj.optString("skillId"));
                            } catch (Exception e) {
                                AIJavaException.printException(e);
                            }
                        }
                    }
                }

                // Only the async object is forwarded as data, not the whole sync payload.
                JSONObject ldmInputObj = StringUtils.buildJson(
                        JsonUtils.newBuilder()
                                .put("recordId", this.startObj.optString("recordId")),
                        "sessionId", this.startObj.optString("sessionId"),
                        "data", asyncObj
                );
                manager.dispatchTopic("local_dm.input.sync", ldmInputObj);
            }
        } else if (TextUtils.equals("error", requestType)) {
            // An error request needs an error object; a string or a missing value is rejected.
            if (this.startObj.optJSONObject("error") == null) {
                Logger.logDebugObjects(LocalDm.TAG
                        , "request error need.");
                return;
            }
            JSONObject ldmInputObj = JsonUtils.newBuilder()
                    .put("recordId", this.startObj.optString("recordId"))
                    .put("sessionId", this.startObj.optString("sessionId"))
                    .put("error", this.startObj.optJSONObject("error"))
                    .build();
            manager.dispatchTopic("local_dm.input.error", ldmInputObj);
        }
    }
}
