/*
 * Turns a dialog-manager output event into the result object the dialog layer consumes, after
 * deciding whether the event still belongs to the live dialog. handle first drops the event if
 * ASR-only routing is on, the data is null, the event is flagged ignore, or its recordId or
 * sessionId no longer match the bound session. It then fills the result in a fixed order: the
 * original payload, the common ids, the dm reply body, error mapping, and finally the session end
 * or listen decision. Later steps read fields written by earlier ones, such as skillId, from,
 * error and shouldEndSession, so the call order in handle must be kept.
 */
package app.dialog.handler;

import android.text.TextUtils;

import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.avatar.session.ErrorCodes;
import app.avatar.session.EventHandler;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.dialog.control.EventReasons;
import app.dialog2.ProcessorConfig;
import app.prefs.LogTags;
import app.prefs.JsonUtils;

public class DmOutputHandler extends EventHandler {
    public static final String TAG = LogTags.withProcessorTag("dialog_EventDm");

    @Override
    public void handle(JSONObject resultJson, JSONObject dataObj) throws Exception {
        // In ASR-only partner mode every dm event is discarded and resultJson is left untouched.
        if (ProcessorConfig.asrRouterPartner) {
            Logger.logFatalObjects(TAG, "ASRONLY, drop event.dm");
            return;
        }
        if (dataObj == null) {
            // A null payload still yields a spoken fallback reply in nlg, but none of the later
            // fields.
            resultJson.put("nlg", "我好像不明白了");
            Logger.logFatalObjects(TAG, "Never Happened. dataObj is null, return...");
            return;
        }
        // Each check returns false to stop processing; when one fails, resultJson gets none of the
        // dm fields below.
        if (!checkIgnore(resultJson, dataObj)) {
            return;
        }
        if (!checkRecordId(resultJson, dataObj)) {
            return;
        }
        if (!checkSessionId(resultJson, dataObj)) {
            return;
        }
        putOriginalDm(resultJson, dataObj);
        // Must run before fillDmResult, which copies skillId, skillName and from back out of the
        // result into native, widget, custom and command params.
        putCommonFields(resultJson, dataObj);
        fillDmResult(resultJson, dataObj);
        // Runs after fillDmResult so it can remove the command that step built, and before
        // finishSession, which reads the final error field.
        handleError(resultJson, dataObj);
        finishSession(resultJson, dataObj);
    }

    /**
     * 设置cdm的回包数据到Result中
     */
    public void fillDmResult(JSONObject result, JSONObject eventDmData) throws Exception {
        // A missing dm object leaves the result with only the common fields, and shouldEndSession
        // then reads as false in finishSession.
        JSONObject dmObj = eventDmData.optJSONObject("dm");
        if (dmObj != null) {
            result.put("shouldEndSession", dmObj.optBoolean("shouldEndSession"));
            result.put("cdmTtsStreamDataParams", JsonUtils.newBuilder()
                    .put("returnStreamData", dmObj.optBoolean("returnStreamData"))
                    .put("sessionId", eventDmData.optString("sessionId"))
                    .put("recordId", eventDmData.optString("recordId"))
                    .build());
            result.put("inspireType", dmObj.optString("inspireType"));
            result.put("intentName", dmObj.optString("intentName"));
            result.put("task", dmObj.optString("task"));

            // 优先使用新字段speak
            JSONObject speakObj = dmObj.optJSONObject("speak");
            if (speakObj != null) {
                result.put("inspireSpeak", speakObj);
                String type = speakObj.optString("type");
                result.put("speakType", type);
                // For a list reply only the first entry sets the spoken fields; the full array is
                // still exposed as speakList.
                if (TextUtils.equals("list", type)) {
                    JSONArray list = speakObj.optJSONArray("list");
                    result.put("speakList", list);
                    if (list != null && list.length() > 0) {
                        speakObj = list.optJSONObject(0);
                        if (speakObj != null) {
                            type = speakObj.optString("type");
                            result.put("speakType", type);
                            // Audio entries put their text in audioText instead of nlg, so nlg is
                            // left unset for them.
                            if (TextUtils.equals("audio", type)) {
                                result.put("audioText", speakObj.optString("text"));
                            } else {
                                result.put("nlg", speakObj.optString("text"));
                            }
                            result.put("speakUrl", speakObj.optString("speakUrl"));
                            result.put("audioUrl", speakObj.optString("audioUrl"));
                            result.put("ssml", speakObj.optString("ssml"));
                        }
                    }
                } else {
                    if (TextUtils.equals("audio", type)) {
                        result.put("audioText", speakObj.optString("text"));
                    } else {
                        result.put("nlg", speakObj.optString("text"));
                    }
                    result.put("speakUrl", speakObj.optString("speakUrl"));
                    result.put("audioUrl", speakObj.optString("audioUrl"));
                    result.put("ssml", speakObj.optString("ssml"));
                }
            } else {
                // 没有speak字段时，用nlg包装成speak格式
                JSONObject speak = new JSONObject();
                speak.put("text", dmObj.optString("nlg"));
                speak.put("type", "text");
                result.put("inspireSpeak", speak);
                result.put("nlg", dmObj.optString("nlg"));
                result.put("ssml", dmObj.optString("ssml"));
                // Unlike the speak branch, speakUrl here comes from the top-level event data, not
                // from the dm object.
                result.put("speakUrl", eventDmData.optString("speakUrl"));
            }

            if (TextUtils.equals("native", dmObj.optString("dataFrom"))) {
                JSONObject nativeApi = new JSONObject();
                nativeApi.put("api", new StringBuilder("native://").append(dmObj.optString("api")).toString());
                JSONObject param = dmObj.optJSONObject("param");
                // The param object from dm is reused and extended in place; an absent one becomes
                // an empty object.
                if (param == null) {
                    param = new JSONObject();
                }
                param.put("dmInput", dmObj.optString("input"));
                param.put("intentName", result.optString("intentName"));
                param.put("skillId", result.optString("skillId"));
                param.put("skillName", result.optString("skillName"));
                param.put("taskName", result.optString("task"));
                param.put("nlu", eventDmData.opt("nlu"));
                nativeApi.put("param", param);
                result.put("nativeapi", nativeApi);
            }

            JSONObject widget = dmObj.optJSONObject("widget");
            if (widget != null) {
                widget.put("intentName", result.optString("intentName"));
                widget.put("skillId", result.optString("skillId"));
                widget.put("skillName", result.optString("skillName"));
                widget.put("taskName", result.optString("task"));
                // For a list widget the non-empty segment names are stored under a fixed local
                // key, e.g. segments [{name:a},{},{name:b}] are stored as ["a","b"]; nothing is
                // stored when segment is missing or empty.
                if (TextUtils.equals(widget.optString("type"), "list")) {
                    JSONArray segment = widget.optJSONArray("segment");
                    if (segment != null && segment.length() > 0) {
                        JSONArray widgetSegmentList = new JSONArray();
                        for (int i = 0; i < segment.length(); i++) {
                            JSONObject oneSegment = segment.optJSONObject(i);
                            String name = "";
                            if (oneSegment != null) {
                                name = oneSegment.optString("name");
                            }
                            if (!TextUtils.isEmpty(name)) {
                                widgetSegmentList.put(name);
                            }
                        }
                        LocalKeysStore.getInstance().saveKey(
                                "/local_keys/dms/PhraseList-WidgetSegmentList",
                                widgetSegmentList.toString(),
                                false
                        );
                    }
                }
                result.put("widget", widget);
            }

            JSONObject custom = dmObj.optJSONObject("custom");
            if (custom != null) {
                JSONObject customObject = new JSONObject();
                customObject.put("value", custom);
                customObject.put("intentName", result.optString("intentName"));
                customObject.put("skillId", result.optString("skillId"));
                customObject.put("skillName", result.optString("skillName"));
                customObject.put("taskName", result.optString("task"));
                result.put("custom", customObject);
            }


            JSONObject command = dmObj.optJSONObject("command");
            if (command != null && !TextUtils.isEmpty(command.optString("api"))) {
                JSONObject commandApi = new JSONObject();
                commandApi.put("api", new StringBuilder("command://").append(command.optString("api")).toString());
                JSONObject param = command.optJSONObject("param");
                if (param == null) {
                    param = new JSONObject();
                }
                param.put("dmInput", dmObj.optString("input"));
                param.put("nlu", eventDmData.optJSONObject("nlu"));
                param.put("intentName", result.optString("intentName"));
                param.put("skillId", result.optString("skillId"));
                param.put("skillName", result.optString("skillName"));
                param.put("taskName", result.optString("task"));
                // Holds the enriched widget from above, or nothing when the dm had no widget.
                param.put("widgetParams", widget);
                // customJsonObj may arrive as a JSON string; when it parses it is replaced by the
                // object, otherwise the string is kept as is.
                String jsonValue = param.optString("customJsonObj");
                if (!TextUtils.isEmpty(jsonValue)) {
                    JSONObject jsonSub = null;
                    try {
                        jsonSub = new JSONObject(jsonValue);
                    } catch (JSONException e) {
                        // 不是json数据，不做特殊处理
                    }
                    if (jsonSub != null) {
                        param.put("customJsonObj", jsonSub);
                    }
                }
                commandApi.put("param", param);
                commandApi.put("customInnerType", param.optString("customInnerType"));
                result.put("command", commandApi);
                result.put("runSequence", dmObj.optString("runSequence"));
            }

            JSONArray inspireList = dmObj.optJSONArray("inspire");
            if (inspireList != null) {
                result.put("inspire", inspireList);
            }

            // Within handle this always holds, since putCommonFields has already set from to
            // dm.output.
            if (TextUtils.equals("dm.output", result.optString("from"))) {
                result.put("dmInput", dmObj.optString("input"));
            }
            // With org.json a null context removes the key rather than storing a null.
            result.put("context", dmObj.optJSONObject("context"));
        }
    }

    public void finishSession(JSONObject resultJson, JSONObject dataJson) throws Exception {
        boolean shouldEndSession = resultJson.optBoolean("shouldEndSession");
        // The microphone is reopened only when the dialog continues and no native call is pending.
        if (resultJson.optJSONObject("nativeapi") == null && !shouldEndSession) {
            resultJson.put("listen", "on");
        }
        if (shouldEndSession) {
            JSONObject error = resultJson.optJSONObject("error");
            // With no error the reason is normal/dm; with an error it carries errId and errMsg
            // from whatever handleError left in the result.
            resultJson.put("endSessionReason", EventReasons.ErrorReason.errorJsonWithTask(error == null ? "normal" : "error", error == null ? "dm" : "dmError", error == null ? null : error.optString("errId"), error == null ? null : error.optString("errMsg"), resultJson.optString("skillId"), resultJson.optString("taskId")));
        }
    }


    public void handleError(JSONObject result, JSONObject dataObj) throws Exception {
        JSONObject error = dataObj.optJSONObject("error");
        // The raw error is stored first; below it may be replaced by a mapped entry or removed.
        result.put("error", error);
        if (error != null) {
            String errId = error.optString("errId");
            // Only codes 010505 and 010507 skip the log and keep the command; any other error
            // drops the command built in fillDmResult.
            if ((!TextUtils.equals(errId, "010505")) && (!TextUtils.equals(errId, "010507"))) {
                // 010505、010507不输出错误日志
                Logger.logFatalObjects(TAG, "cdm error: errId = ", error.optString("errId"), ", errMsg = ", error.optString("errMsg"));
                // 有error，抛弃command
                result.remove("command");
            }

            JSONObject errorJson = ErrorCodes.getInstance().getErrorForCode(errId);
            // Unknown codes are rewritten in place, e.g. errId 123 becomes 071300 with errMsg set
            // to the 071300 message followed by :123.
            if (errorJson == null) {
                // 未知错误码，使用071300覆盖返回的错误码和错误信息
                error.put("errId", "071300");
                error.put("errMsg", ErrorCodes.getInstance().getErrorMessage("071300") + ":" + errId);
            } else {
                // A mapped entry whose errId is 0 means the error is removed from the result
                // entirely.
                if (TextUtils.equals(errorJson.optString("errId"), "0")) {
                    // 需要丢弃的error错误
                    result.remove("error");
                } else {
                    result.put("error", errorJson);
                }
            }

            // 语音被截断且会话未结束时，标记vad信号错误
            if (TextUtils.equals(error.optString("errReason"), "SPEECH_TRUNCATED") && !result.optBoolean("shouldEndSession") && !ProcessorConfig.vadDisableSignal) {
                result.put("vadSignalError", true);
            }
        }
    }

    public boolean checkIgnore(JSONObject resultJson, JSONObject dataJson) {
        String ignore = dataJson.optString("ignore");
        // Either form of the ignore flag closes the dialog via the control topic while letting
        // current speech finish.
        if (dataJson.optBoolean("ignore") || TextUtils.equals(ignore, "true")) {
            Logger.logFatalObjects(TAG, "need to ignore dm.output, force to stop dialog");
            ProcessorTopicUtil.publishDialogCtrl(this.session.busClient, "close", JsonUtils.newBuilder()
                    .put("remainSpeaking", true).build());
            return false;
        }
        return true;
    }

    public boolean checkRecordId(JSONObject resultJson, JSONObject dataJson) {
        String dataRecordId = dataJson.optString("recordId");
        Logger.logDebugObjects(TAG, "recordId = ", dataRecordId, ", currentRecordId = ", this.session.requestId);
        // 校验recordId
        if (TextUtils.isEmpty(dataRecordId) || TextUtils.isEmpty(this.session.requestId)) {
            Logger.logFatalObjects(TAG, "self.recordId or cdm.recordId is nil, drop");
            return false;
        }
        // This is a substring test: a current id of abc accepts an event id of abc-1.
        if (!dataRecordId.contains(this.session.requestId)) {
            Logger.logFatalObjects(TAG, "invalid recordId, data.recordId = ", dataRecordId, ", current recordId = ", this.session.requestId);
            return false;
        }
        return true;
    }

    public boolean checkSessionId(JSONObject resultJson, JSONObject dataJson) {
        String dataSessionId = dataJson.optString("sessionId");
        Logger.logDebugObjects(TAG, "sessionId = ", dataSessionId, ", currentSessionId", this.session.sessionId);
        // Unlike recordId, the sessionId must match exactly; TextUtils.equals also treats two
        // nulls as equal.
        if (!TextUtils.equals(dataSessionId, this.session.sessionId)) {
            Logger.logFatalObjects(TAG, "sessionId changed., data.sessionId = ", dataSessionId, ", current sessionId = ", this.session.sessionId);
            return false;
        }
        return true;
    }


    private void putOriginalDm(JSONObject resultJson, JSONObject dataJson) {
        // 保存去掉dm字段后的原始数据
        try {
            // Serialising and reparsing gives a separate object, so removing dm here leaves
            // dataJson's dm intact for fillDmResult.
            JSONObject dataSimple = JsonUtils.parseObject(dataJson.toString());
            dataSimple.remove("dm");
            resultJson.put("originalDm", dataSimple);
            resultJson.put("innerDataFrom", dataJson.optString("innerDataFrom"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putCommonFields(JSONObject resultJson, JSONObject dataJson) throws Exception {
        resultJson.put("from", "dm.output");
        resultJson.put("sessionId", dataJson.optString("sessionId"));
        resultJson.put("recordId", dataJson.optString("recordId"));
        resultJson.put("skillId", dataJson.optString("skillId"));
        // A non-empty skill field wins over skillName.
        resultJson.put("skillName", !TextUtils.isEmpty(dataJson.optString("skill")) ? dataJson.optString("skill") : dataJson.optString("skillName"));
        resultJson.put("taskId", dataJson.optString("taskId"));
        resultJson.put("nlu", dataJson.opt("nlu"));
        resultJson.put("sessionId", dataJson.opt("sessionId"));
        resultJson.put("id", dataJson.opt("id"));
    }
}
