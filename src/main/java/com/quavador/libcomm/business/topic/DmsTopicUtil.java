/*
 * Publishes dialogue-side messages over a BusClient: ASR control, resource and parameter updates,
 * context syncs, dialogue and real-time output, grammar results, skill and system settings, stream
 * cancels and error reports. Every method returns without publishing when the client is null. Most
 * JSONObject payloads are replaced with an empty JSONObject when null, but
 * publishCustomContextSync and publishUpdateAsrParams pass theirs through as given. Only the
 * censor, punctuation and ASR model updates go through publishSticky; everything else uses
 * publish. publishConnectionReload is the only method returning a value.
 */
package com.quavador.libcomm.business.topic;

import app.util2.UuidUtil;
import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmsTopicUtil {

    public static void publishAsrCtrl(BusClient client, JSONObject ctrParam) {
        if (client == null) {
            return;
        }

        if (ctrParam == null) {
            ctrParam = new JSONObject();
        }
        client.publish("asr.ctrl", ctrParam);
    }

    public static void publishAsrResourceSet(BusClient client, JSONObject setProfile) {
        if (client == null) {
            return;
        }

        if (setProfile == null) {
            setProfile = new JSONObject();
        }
        client.publish("command://dui.asr.resource.set", setProfile);
    }

    public static void publishAsrResourceSet2(BusClient client, JSONObject setProfile) {
        if (client == null) {
            return;
        }

        if (setProfile == null) {
            setProfile = new JSONObject();
        }
        client.publish("command://DUI.Core.ASR.SetResource", setProfile);
    }

    /**
     * volume goes into a fresh JsonUtils builder under "volume" through StringUtils.withKey; no
     * range check is applied.
     */
    public static void publishAsrVolume(BusClient client, int volume) {
        if (client == null) {
            return;
        }

        client.publish("asr.volume", StringUtils.withKey(volume, JsonUtils.newBuilder(), "volume"));
    }

    /**
     * Convenience overload that publishes with a null errDetail.
     */
    public static void publishCdmError(BusClient client, String errId, String errMsg) {
        publishCdmError(client, errId, errMsg, null);
    }

    /**
     * errDetail may be null; it is added after errId and errMsg with put before build.
     */
    public static void publishCdmError(BusClient client, String errId, String errMsg, String errDetail) {
        if (client == null) {
            return;
        }

        client.publish("cdm.error", StringUtils.jsonBuilder("errId", errId, "errMsg", errMsg)
                .put("errDetail", errDetail).build());
    }

    /**
     * Each call generates new recordId and sessionId values via UuidUtil; only recordId is
     * returned, and "" is returned with nothing published when the client is null.
     */
    public static String publishConnectionReload(BusClient client) {
        if (client == null) {
            return "";
        }

        String recordId = UuidUtil.generateUuid();
        String sessionId = UuidUtil.generateUuid();
        // The payload repeats the topic name under its own "topic" key.
        client.publish("connection.reload", StringUtils.jsonBuilder("topic", "connection.reload", "recordId", recordId)
                .put("sessionId", sessionId).build());
        return recordId;
    }

    public static void publishCustomContextSync(BusClient client, JSONObject context) {
        if (client == null) {
            return;
        }

        // context is published as given, without the empty-object substitution most methods here
        // apply.
        client.publish("custom.context.sync", context);
    }

    public static void publishDmContextSync(BusClient client, JSONObject context) {
        if (client == null) {
            return;
        }

        if (context == null) {
            context = new JSONObject();
        }
        // Wraps the context under a "data" key rather than publishing it directly, unlike
        // publishCustomContextSync.
        client.publish("dm.context.sync", StringUtils.of("data", context));
    }

    public static void publishDmOutput(BusClient client, JSONObject output) {
        if (client == null) {
            return;
        }

        if (output == null) {
            output = new JSONObject();
        }
        client.publish("dm.output", output);
    }

    public static void publishDmsCtrl(BusClient client, String action, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        // action and data are combined into one object with of; data is defaulted to an empty
        // object, but action is passed as given.
        client.publish("dms.ctrl", StringUtils.of("action", action, "data", data));
    }

    public static void publishDmsState(BusClient client, String state) {
        if (client == null) {
            return;
        }

        client.publish("dms.state", StringUtils.of("state", state));
    }

    public static void publishGramGenerateError(BusClient client) {
        if (client == null) {
            return;
        }

        // Topic-only message with no payload.
        client.publish("gram.generate.error");
    }

    public static void publishGramGenerateFinish(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("gram.generate.finish", data);
    }

    public static void publishRecorderStreamCancel(BusClient client) {
        if (client == null) {
            return;
        }

        client.publish("recorder.stream.cancel");
    }

    public static void publishRtOutput(BusClient client, JSONObject output) {
        if (client == null) {
            return;
        }

        if (output == null) {
            output = new JSONObject();
        }
        // Real-time output uses dm.rt.output, separate from the dm.output topic of
        // publishDmOutput.
        client.publish("dm.rt.output", output);
    }

    public static void publishSkillSettings(BusClient client, JSONArray context, String reqId, String skillId, String option) {
        if (client == null) {
            return;
        }

        // Carries context and reqId through jsonBuilder, with skillId and option merged in;
        // publishSystemSettings builds the same shape without skillId.
        client.publish("skill.settings",
                StringUtils.buildJson(StringUtils.jsonBuilder("context", context, "reqId", reqId),
                        "skillId", skillId, "option", option));
    }

    public static void publishSkillSettingsResult(BusClient client, JSONObject result) {
        if (client == null) {
            return;
        }

        if (result == null) {
            result = new JSONObject();
        }
        client.publish("skill.settings.result", result);
    }

    public static void publishSysAsrBegin(BusClient client) {
        if (client == null) {
            return;
        }

        client.publish("sys.asr.begin");
    }

    public static void publishSystemSettings(BusClient client, JSONArray context, String reqId, String option) {
        if (client == null) {
            return;
        }

        // Same fields as publishSkillSettings minus skillId, built with put and build instead of
        // buildJson.
        client.publish("system.settings", StringUtils.jsonBuilder("context", context, "reqId", reqId)
                .put("option", option).build());
    }

    public static void publishSystemSettingsResult(BusClient client, JSONObject result) {
        if (client == null) {
            return;
        }

        if (result == null) {
            result = new JSONObject();
        }
        client.publish("system.settings.result", result);
    }

    public static void publishTtsStreamCancel(BusClient client, String recordId, String sessionId) {
        if (client == null) {
            return;
        }

        // As in publishConnectionReload, the payload repeats its topic name under "topic", but
        // here recordId and sessionId come from the caller.
        client.publish("tts.stream.cancel", StringUtils.jsonBuilder("topic", "tts.stream.cancel", "recordId", recordId)
                .put("sessionId", sessionId).build());
    }

    public static void publishUpdateAsrEnableCensor(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }

        // A single boolean under "enable"; publishUpdateAsrEnablePunctuation sends the same shape
        // on a different topic.
        client.publishSticky("asr.UpdateAsrEnableCensor.update",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    public static void publishUpdateAsrEnablePunctuation(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }

        client.publishSticky("asr.enablePunctuation.update",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    public static void publishUpdateAsrModel(BusClient client, String model) {
        if (client == null) {
            return;
        }

        // model is placed under "model" as given, with no check for null or empty.
        client.publishSticky("dms.asrModel.update", StringUtils.of("model", model));
    }

    public static void publishUpdateAsrParams(BusClient client, JSONObject params) {
        if (client == null) {
            return;
        }

        // params is published as given, with no empty-object substitution for null.
        client.publish("dms.set.asr_params", params);
    }

    public static void publishUpdateDmsPolicy(BusClient client, int policy) {
        if (client == null) {
            return;
        }

        // policy is an int written under "policy" with no range check.
        client.publish("update.dms.policy", StringUtils.withKey(policy, JsonUtils.newBuilder(), "policy"));
    }

    public static void publishUpdateGram(BusClient client, JSONObject info) {
        if (client == null) {
            return;
        }

        if (info == null) {
            info = new JSONObject();
        }
        // Uses local_update.gram, a different topic from the gram.generate.* messages above.
        client.publish("local_update.gram", info);
    }

    public static void publishUploadPhrasehints(BusClient client, String data) {
        if (client == null) {
            return;
        }

        // data is a string wrapped under a "data" key.
        client.publish("upload.phrasehints", StringUtils.of("data", data));
    }

}
