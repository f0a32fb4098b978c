/*
 * Converts a dialog-manager result in dataObj into the flat reply fields of jsonObj. handle first
 * drops the event in ASR-only mode, on missing data, on an ignore flag or on a session mismatch.
 * It then runs five steps in a fixed order: keep the raw data, copy identity fields, map the dm
 * block, apply errors and decide the end of the session. Later steps read what earlier ones wrote
 * into jsonObj and into the from field, so the order matters.
 */
package app.dialog.event;

import android.text.TextUtils;

import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public class DmEventProcessor extends EventHandler {
    public static final String EVENT_TAG = LogTags.withProcessorTag("qsg_EventDm");
    /**
     * Source of the current event, set by copyDmFields and read by applyDmData to choose rt.output
     * or dm.output behaviour; it stays on the instance between events.
     */
    public String from;

    /**
     * Stores dataObj, minus its dm block, as originalDm along with innerDataFrom, built from
     * dataObj's text form; any failure is swallowed so a bad copy never stops the rest of handle.
     */
    private void putOriginalData(JSONObject wrapData, JSONObject originData) {
        try {
            JSONObject dataObj = JsonUtils.parseObject(originData.toString());
            dataObj.remove("dm");
            wrapData.put("originalDm", dataObj);
            wrapData.put("innerDataFrom", originData.optString("innerDataFrom"));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void handle(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        if (ProcessorConfig.asrRouterPartner) {
            Logger.logFatalObjects(EVENT_TAG, "ASRONLY, drop event.dm");
            return;
        }
        // A null dataObj still gets a fallback nlg so the reply is not silent; the checks below
        // short-circuit, so an ignored event never reaches the session check.
        if (dataObj == null) {
            jsonObj.put("nlg", "我好像不明白了");
            Logger.logFatalObjects(EVENT_TAG, "Never Happened. dataObj is null, return...");
            return;
        } else if (!isNotIgnored(jsonObj, dataObj) || !isSessionValid(jsonObj, dataObj)) {
            return;
        }
        // copyDmFields must precede applyDmData, which reads skillId, skillName and from;
        // handleError follows so it can strip the command built there, and applyEndSession comes
        // last so it sees the final error.
        putOriginalData(jsonObj, dataObj);
        copyDmFields(jsonObj, dataObj);
        applyDmData(jsonObj, dataObj);
        handleError(jsonObj, dataObj);
        applyEndSession(jsonObj, dataObj);
    }

    /**
     * Maps the dm object onto jsonObj; with no dm block nothing is written here. Speech comes from
     * speak when present, otherwise from dm's plain nlg and ssml; native, widget, custom and
     * command blocks are each tagged with intent, skill and task names.
     */
    public void applyDmData(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        JSONArray speakList;
        JSONObject dmJson = dataObj.optJSONObject("dm");
        if (dmJson != null) {
            // Read from jsonObj, not dataObj, so copyDmFields must already have run; skillName
            // there may have come from the skill key.
            String skillId = jsonObj.optString("skillId");
            String skillName = jsonObj.optString("skillName");
            jsonObj.put("cdmTtsStreamDataParams",
                    JsonUtils.newBuilder()
                            .put("returnStreamData", dmJson.optBoolean("returnStreamData"))
                            .put("sessionId", dataObj.optString("sessionId"))
                            .put("recordId", dataObj.optString("recordId"))
                            .build());
            // Missing booleans read as false, so a dm without shouldEndSession keeps the session
            // open.
            jsonObj.put("shouldEndSession", dmJson.optBoolean("shouldEndSession"));
            jsonObj.put("inspireType", dmJson.optString("inspireType"));
            jsonObj.put("intentName", dmJson.optString("intentName"));
            jsonObj.put("task", dmJson.optString("task"));
            jsonObj.put("endSkillDm", dmJson.optBoolean("endSkillDm"));
            jsonObj.put("simulateHalfDuplex", dmJson.optBoolean("simulateHalfDuplex"));
            jsonObj.put("inspireType", dmJson.optString("inspireType"));
            jsonObj.put("context", dmJson.optJSONObject("context"));
            JSONObject dmSpeakObj = dmJson.optJSONObject("speak");
            if (dmSpeakObj != null) {
                jsonObj.put("inspireSpeak", dmSpeakObj);
                String type = dmSpeakObj.optString("type");
                jsonObj.put("speakType", type);
                // For a list, speakType is first the outer type and is then overwritten by the
                // first entry's type; other entries live only in speakList. A first entry
                // {type:"audio",text:"t"} yields speakType audio and audioText t, with no nlg set
                // here.
                if (TextUtils.equals("list", type)) {
                    // only the first entry of a speak list is spoken
                    speakList = dmSpeakObj.optJSONArray("list");
                    jsonObj.put("speakList", speakList);
                    if (speakList != null && speakList.length() > 0) {
                        JSONObject speakListObj = speakList.optJSONObject(0);
                        if (speakListObj != null) {
                            String speakType = speakListObj.optString("type");
                            jsonObj.put("speakType", speakType);
                            if (TextUtils.equals("audio", speakType)) {
                                jsonObj.put("audioText", speakListObj.optString("text"));
                            } else {
                                jsonObj.put("nlg", speakListObj.optString("text"));
                            }
                            jsonObj.put("speakUrl", speakListObj.optString("speakUrl"));
                            jsonObj.put("audioUrl", speakListObj.optString("audioUrl"));
                            jsonObj.put("ssml", speakListObj.optString("ssml"));
                        }
                    }
                } else {
                    // Audio text goes to audioText and any other type to nlg, so this branch fills
                    // only one of the two.
                    if (TextUtils.equals("audio", type)) {
                        jsonObj.put("audioText", dmSpeakObj.optString("text"));
                    } else {
                        jsonObj.put("nlg", dmSpeakObj.optString("text"));
                    }
                    jsonObj.put("speakUrl", dmSpeakObj.optString("speakUrl"));
                    jsonObj.put("audioUrl", dmSpeakObj.optString("audioUrl"));
                    jsonObj.put("ssml", dmSpeakObj.optString("ssml"));
                }
            } else {
                // Without a speak object a text-type inspireSpeak is built from dm's nlg; speakUrl
                // here comes from dataObj's top level, not from dm.
                JSONObject speakJson = new JSONObject();
                speakJson.put("text", dmJson.optString("nlg"));
                speakJson.put("type", "text");
                jsonObj.put("inspireSpeak", speakJson);
                jsonObj.put("nlg", dmJson.optString("nlg"));
                jsonObj.put("ssml", dmJson.optString("ssml"));
                jsonObj.put("speakUrl", dataObj.optString("speakUrl"));
            }
            if (TextUtils.equals("native", dmJson.optString("dataFrom"))) {
                JSONObject value = new JSONObject();
                value.put("api", StringUtils.builder("native://").append(dmJson.optString("api")).toString());
                JSONObject param = dmJson.optJSONObject("param");
                if (param == null) {
                    param = new JSONObject();
                }
                param.put("dmInput", dmJson.optString("input"));
                // intentName and task were copied onto jsonObj above, so these reads depend on
                // those earlier puts.
                param.put("intentName", jsonObj.optString("intentName"));
                if (!TextUtils.isEmpty(skillId)) {
                    param.put("skillId", skillId);
                }
                if (!TextUtils.isEmpty(skillName)) {
                    param.put("skillName", skillName);
                }
                param.put("taskName", jsonObj.optString("task"));
                param.put("nlu", dataObj.opt("nlu"));
                value.put("param", param);
                jsonObj.put("nativeapi", value);
            }
            JSONObject widget = dmJson.optJSONObject("widget");
            // This is the object held inside dm, enriched in place before being put on jsonObj, so
            // dataObj carries the same additions.
            if (widget != null) {
                widget.put("intentName", jsonObj.optString("intentName"));
                if (!TextUtils.isEmpty(skillId)) {
                    widget.put("skillId", skillId);
                }
                if (!TextUtils.isEmpty(skillName)) {
                    widget.put("skillName", skillName);
                }
                widget.put("taskName", jsonObj.optString("task"));
                if (TextUtils.equals(widget.optString("type"), "list")) {
                    // store the segment names of a list widget as local phrases
                    JSONArray localSlotList = widget.optJSONArray("segment");
                    // Entries that are not objects or have an empty name are skipped: segments
                    // [{name:"A"},{},{name:"B"}] persist ["A","B"]. An empty or missing segment
                    // array persists nothing.
                    if (localSlotList != null && localSlotList.length() > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < localSlotList.length(); i++) {
                            JSONObject segmentObj = localSlotList.optJSONObject(i);
                            String segment = segmentObj != null ? segmentObj.optString("name") : "";
                            if (!TextUtils.isEmpty(segment)) {
                                array.put(segment);
                            }
                        }
                        LocalKeysStore.getInstance().saveKey("/local_keys/dms/PhraseList-WidgetSegmentList", array.toString(), false);
                    }
                }
                jsonObj.put("widget", widget);
            }
            JSONObject customObj = dmJson.optJSONObject("custom");
            if (customObj != null) {
                JSONObject customJson = new JSONObject();
                customJson.put("value", customObj);
                customJson.put("intentName", jsonObj.optString("intentName"));
                if (!TextUtils.isEmpty(skillId)) {
                    customJson.put("skillId", skillId);
                }
                if (!TextUtils.isEmpty(skillName)) {
                    customJson.put("skillName", skillName);
                }
                customJson.put("taskName", jsonObj.optString("task"));
                jsonObj.put("custom", customJson);
            }
            JSONObject commandJson = dmJson.optJSONObject("command");
            if (commandJson != null && !TextUtils.isEmpty(commandJson.optString("api"))) {
                JSONObject val = new JSONObject();
                val.put("api", StringUtils.builder("command://").append(commandJson.optString("api")).toString());
                JSONObject paramJson = commandJson.optJSONObject("param");
                if (paramJson == null) {
                    paramJson = new JSONObject();
                }
                paramJson.put("context", dmJson.optJSONObject("context"));
                paramJson.put("dmInput", dmJson.optString("input"));
                paramJson.put("nlu", dataObj.optJSONObject("nlu"));
                paramJson.put("intentName", jsonObj.optString("intentName"));
                // widget is null when dm had none, and org.json then removes widgetParams instead
                // of storing a null.
                paramJson.put("widgetParams", widget);
                if (!TextUtils.isEmpty(skillId)) {
                    paramJson.put("skillId", skillId);
                }
                if (!TextUtils.isEmpty(skillName)) {
                    paramJson.put("skillName", skillName);
                }
                paramJson.put("taskName", jsonObj.optString("task"));
                JSONObject customJsonObj = null;
                String customJsonText = paramJson.optString("customJsonObj");
                // A customJsonObj that is not valid JSON stays as its original string.
                if (!TextUtils.isEmpty(customJsonText)) {
                    // replace the JSON text with the parsed object when it is valid
                    try {
                        customJsonObj = new JSONObject(customJsonText);
                    } catch (JSONException ignore) {
                    }
                    if (customJsonObj != null) {
                        paramJson.put("customJsonObj", customJsonObj);
                    }
                }
                val.put("param", paramJson);
                val.put("customInnerType", paramJson.optString("customInnerType"));
                if (TextUtils.equals(from, "rt.output")) {
                    val.put("rtapi", commandJson.optString("api"));
                }
                jsonObj.put("command", val);
                jsonObj.put("runSequence", dmJson.optString("runSequence"));
            }
            JSONArray inspire = dmJson.optJSONArray("inspire");
            if (inspire != null) {
                jsonObj.put("inspire", inspire);
            }
            // dmInput is set only for dm.output and rt.output; the intent match below reads it
            // back from jsonObj, so this must come first.
            if (TextUtils.equals("dm.output", from) || TextUtils.equals("rt.output", from)) {
                jsonObj.put("dmInput", dmJson.optString("input"));
            }
            if (!TextUtils.isEmpty(this.session.lastIntent) && TextUtils.equals("dm.output", from)) {
                // the pending intent is consumed once; it matches on "<recordId prefix>_<dmInput>"
                String lastIntent = this.session.lastIntent;
                // Cleared before the comparison, so a mismatch also discards the pending intent.
                this.session.lastIntent = null;
                String recordId = dataObj.optString("recordId");
                String[] split = TextUtils.isEmpty(recordId) ? null : recordId.split(":");
                // For recordId "r1:2" and dmInput "hi" the key is "r1_hi"; only an equal
                // lastIntent sets dmInputFrom to session.lastSkill.
                String key = ((split == null || recordId.length() <= 0) ? null : split[0]) + "_" + jsonObj.optString("dmInput");
                if (TextUtils.equals(lastIntent, key)) {
                    jsonObj.put("dmInputFrom", this.session.lastSkill);
                }
            }
        }
    }

    /**
     * Reads shouldEndSession and error as left by applyDmData and handleError, so it must run
     * after both.
     */
    public void applyEndSession(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        boolean shouldEndSession = jsonObj.optBoolean("shouldEndSession");
        // Listening is switched on only when the session stays open and no nativeapi is
        // present.
        if (jsonObj.opt("nativeapi") == null && !shouldEndSession) {
            jsonObj.put("listen", "on");
        }
        if (shouldEndSession) {
            JSONObject errorObj = jsonObj.optJSONObject("error");
            // A present error gives reason error, category dmError and its id and message;
            // otherwise the reason is normal, category dm, and both id and message are null.
            String reason = errorObj == null ? "normal" : "error";
            String category = errorObj == null ? "dm" : "dmError";
            String errId = errorObj != null ? errorObj.optString("errId") : null;
            String errMsg = errorObj != null ? errorObj.optString("errMsg") : null;
            JSONObject endSessionReason = EventReasons.ErrorReason.errorJsonWithTask(reason, category, errId, errMsg, jsonObj.optString("skillId"), jsonObj.optString("taskId"));
            jsonObj.put("endSessionReason", endSessionReason);
        }
    }

    /**
     * Copies dataObj's error onto jsonObj, then replaces it with the ErrorCodes entry for the same
     * errId.
     */
    public void handleError(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        JSONObject errorJson = dataObj.optJSONObject("error");
        if (errorJson != null) {
            jsonObj.put("error", errorJson);
            String errId = errorJson.optString("errId");
            // Errors other than 010505 and 010507 are logged as fatal and cancel any command built
            // by applyDmData; those two keep it.
            if (!TextUtils.equals(errId, "010505") && !TextUtils.equals(errId, "010507")) {
                Object[] objArr = new Object[4];
                objArr[0] = "cdm error: errId =";
                objArr[1] = errorJson.optString("errId");
                objArr[2] = ", errMsg =";
                objArr[3] = errorJson.optString("errMsg");
                Logger.logFatalObjects(EVENT_TAG, objArr);
                jsonObj.remove("command");
            }
            // The looked-up entry also carries simulateFirstNluErr and source from the incoming
            // error; when its errId is "0" the error is dropped from the reply, so applyEndSession
            // treats the end as normal.
            JSONObject dmErrorJson = ErrorCodes.getInstance().getErrorForCode(errId);
            dmErrorJson.put("simulateFirstNluErr", errorJson.optBoolean("simulateFirstNluErr"));
            dmErrorJson.put("source", errorJson.optString("source"));
            if (TextUtils.equals(dmErrorJson.optString("errId"), "0")) {
                jsonObj.remove("error");
            } else {
                jsonObj.put("error", dmErrorJson);
            }
        }
    }

    /**
     * True unless ignore is the boolean true or the string "true"; an ignored event publishes a
     * dialog close on the bus with remainSpeaking set.
     */
    public boolean isNotIgnored(JSONObject jsonObj, JSONObject dataObj) {
        String ignoreStr = dataObj.optString("ignore");
        boolean ignore = dataObj.optBoolean("ignore");
        if (!ignore && !TextUtils.equals(ignoreStr, "true")) {
            return true;
        }
        Logger.logFatalObjects(EVENT_TAG, "need to ignore dm.output, force to stop dialog");
        ProcessorTopicUtil.publishDialogCtrl(this.session.busClient, "close", JsonUtils.newBuilder().put("remainSpeaking", true).build());
        return false;
    }

    /**
     * Events whose sessionId differs from the current one, including any that arrive after the id
     * was cleared to null, are dropped with a fatal log.
     */
    public boolean isSessionValid(JSONObject jsonObj, JSONObject dataObj) {
        String sessionId = dataObj.optString("sessionId");
        Logger.logDebugObjects(EVENT_TAG, "sessionId =", sessionId, ", currentSessionId =", this.session.sessionId);
        if (!TextUtils.equals(sessionId, this.session.sessionId)) {
            Logger.logFatalObjects(EVENT_TAG, StringUtils.builder("invalid sessionId, drop dm, data.sessionId = ", sessionId, ", current sessionId = ").append(this.session.sessionId).toString());
            return false;
        }
        return true;
    }

    /**
     * Sets from for applyDmData and copies identity fields; skillName prefers the skill key and
     * falls back to skillName when skill is empty.
     */
    public void copyDmFields(JSONObject jsonObj, JSONObject dataObj) throws Exception {
        this.from = dataObj.optString("from");
        jsonObj.put("from", this.from);
        jsonObj.put("sessionId", dataObj.optString("sessionId"));
        jsonObj.put("recordId", dataObj.optString("recordId"));
        jsonObj.put("skillId", dataObj.optString("skillId"));
        jsonObj.put("skillName", !TextUtils.isEmpty(dataObj.optString("skill")) ? dataObj.optString("skill") : dataObj.optString("skillName"));
        jsonObj.put("taskId", dataObj.optString("taskId"));
        jsonObj.put("nlu", dataObj.opt("nlu"));
        jsonObj.put("sessionId", dataObj.opt("sessionId"));
        jsonObj.put("id", dataObj.opt("id"));
        JSONObject recordList = dataObj.optJSONObject("recordList");
        // The timing fields are copied only when a recordList object exists; otherwise they stay
        // absent.
        if (recordList != null) {
            jsonObj.put("beginTime", recordList.opt("beginTime"));
            jsonObj.put("endTime", recordList.opt("endTime"));
            jsonObj.put("expireTime", recordList.opt("expireTime"));
        }
    }
}
