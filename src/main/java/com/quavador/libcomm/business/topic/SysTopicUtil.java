/*
 * Publishes system-wide status and event messages onto a BusClient: dialog start, continue, end
 * and state, ASR and VAD points, recorder and player lifecycle, network, call and upload results.
 * Every method returns silently when the client is null; otherwise it sends one message, either
 * topic-only, as a raw string, or as a small JSON built with StringUtils or JsonUtils. Null
 * JSONObject arguments are mostly replaced by empty objects so the bus always gets a payload.
 * publishSysDialogEnd has a String form that wraps the reason and delegates to the JSONObject
 * form, and publishSysNetworkType and publishUploadHardwareInfo use publishSticky.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统模块发布总线消息util
 */
public class SysTopicUtil {

    /**
     * 发送“sys.dms.currentMode”消息。
     *
     * @param mode
     */
    public static void publishCurrentDmsMode(BusClient busClient, String mode) {
        if (busClient == null) {
            return;
        }
        // mode is wrapped under the key mode, and the topic keeps the camel-case currentMode
        // spelling.
        busClient.publish("sys.dms.currentMode",
                StringUtils.of("mode", mode));
    }

    /**
     * 发送“local.dialog.state”消息。
     *
     * @param state 对话状态
     * @param data 附加数据，state字段会被写入其中
     */
    public static void publishLocalDialogState(BusClient busClient, String state, JSONObject data) {
        if (busClient == null) {
            return;
        }
        try {
            // Null becomes a fresh object, while a caller's object is modified in place: state is
            // written into it and replaces any existing state key.
            if (data == null) {
                data = new JSONObject();
            }
            data.put("state", state);
            // If put throws JSONException, nothing is published and the error only goes to
            // AIJavaException.printException.
            busClient.publish("local.dialog.state", data);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * 发送“sys.asr.end”消息。
     *
     */
    public static void publishSysAsrEnd(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // Topic-only message with no payload.
        busClient.publish("sys.asr.end");
    }

    /**
     * 发送“sys.call.state”消息。
     *
     * @param state
     */
    public static void publishSysCallState(BusClient busClient, String state) {
        if (busClient == null) {
            return;
        }
        // The state string is wrapped under the key state, unlike sys.dialog.state, which sends a
        // bare string.
        busClient.publish("sys.call.state", StringUtils.of("state", state));
    }

    /**
     * 发送“sys.bc_connect.error”消息。
     *
     * @param data
     */
    public static void publishSysConnectError(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // Null becomes an empty object so subscribers always receive JSON.
        busClient.publish("sys.bc_connect.error", (data == null) ? new JSONObject() : data);
    }

    /**
     * 发送“sys.dialog.continue”消息。
     *
     */
    public static void publishSysDialogContinue(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.dialog.continue");
    }

    /**
     * 发送“sys.dialog.end”消息。
     *
     * @param reson 结束对话的原因
     */
    public static void publishSysDialogEnd(BusClient busClient, String reson) {
        if (busClient == null) {
            return;
        }
        // The reason is put under the key reason and handed to the JSONObject overload, which
        // repeats the null-client check and the null-data substitution.
        publishSysDialogEnd(busClient, JsonUtils.newBuilder().put("reason", reson).build());
    }

    /**
     * 发送“sys.dialog.endSkillDm”消息。
     *
     * @param isEndSkill
     * @param type
     */
    public static void publishSysDialogEndSkillDm(BusClient busClient, boolean isEndSkill, String type) {
        if (busClient == null) {
            return;
        }
        // endSkill and type are put in that order through JsonUtils, and type is passed through
        // even when null.
        busClient.publish("sys.dialog.endSkillDm", JsonUtils.newBuilder()
                .put("endSkill", isEndSkill).put("type", type).build());
    }

    /**
     * 发送“sys.dialog.error”消息。
     *
     * @param error
     *
     * @param input
     */
    public static void publishSysDialogError(BusClient busClient, JSONObject error, JSONObject input) {
        if (busClient == null) {
            return;
        }
        // error and input each fall back to an empty object, so both keys get an object value. For
        // example, (null, input) sends an empty error object beside the input.
        busClient.publish("sys.dialog.error",
                StringUtils.of("error", error == null ? new JSONObject() : error,
                        "input", input == null ? new JSONObject() : input));
    }

    /**
     * 发送“sys.dialog.prepareEndSkillDm”消息。
     *
     * @param isEndSkill
     */
    public static void publishSysDialogPrepareEndSkillDm(BusClient busClient, boolean isEndSkill) {
        if (busClient == null) {
            return;
        }
        // The flag is passed under endSkill; publishSysDialogEndSkillDm uses the same key but adds
        // type.
        busClient.publish("sys.dialog.prepareEndSkillDm", StringUtils.withKey(isEndSkill,
                JsonUtils.newBuilder(), "endSkill"));
    }

    /**
     * 发送“sys.dialog.start”消息。
     *
     * @param data
     */
    public static void publishSysDialogStart(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // Null becomes an empty object before the dialog start is announced.
        busClient.publish("sys.dialog.start", (data == null) ? new JSONObject() : data);
    }

    /**
     * 发送“sys.dialog.startSkillDm”消息。
     *
     * @param isStart
     */
    public static void publishSysDialogStartSkillDm(BusClient busClient, boolean isStart) {
        if (busClient == null) {
            return;
        }
        // The flag is passed under the key name startSkill.
        busClient.publish("sys.dialog.startSkillDm",
                StringUtils.withKey(isStart, JsonUtils.newBuilder(), "startSkill"));
    }

    /**
     * 发送“sys.dialog.state”消息。
     *
     * @param state
     */
    public static void publishSysDialogState(BusClient busClient, String state) {
        if (busClient == null) {
            return;
        }
        // The state is a bare string payload, not JSON, unlike local.dialog.state.
        busClient.publish("sys.dialog.state", state);
    }

    /**
     * 发送“sys.dm.error”消息。
     *
     * @param errId 错误码
     * @param errMsg 错误信息
     */
    public static void publishSysDmError(BusClient busClient, String errId, String errMsg) {
        if (busClient == null) {
            return;
        }
        // errId is a String here, not an int, and both values are sent under errId and errMsg.
        busClient.publish("sys.dm.error",
                StringUtils.of("errId", errId, "errMsg", errMsg));
    }

    /**
     * 发送“sys.dm.result”消息。
     *
     */
    public static void publishSysDmResult(BusClient busClient, String result) {
        if (busClient == null) {
            return;
        }
        // The result string is forwarded unchanged as the payload; sys.upload.result does the
        // same.
        busClient.publish("sys.dm.result", result);
    }

    /**
     * 发送“sys.duplex.mode”消息。
     *
     * @param mode
     */
    public static void publishSysDuplexMode(BusClient busClient, String mode) {
        if (busClient == null) {
            return;
        }
        // The value is sent under the key duplexMode although the parameter is named mode.
        busClient.publish("sys.duplex.mode", StringUtils.of("duplexMode", mode));
    }

    /**
     * 发送“sys.fullduplex.command”消息。
     *
     * @param commandId
     */
    public static void publishSysFullduplexCommand(BusClient busClient, String commandId) {
        if (busClient == null) {
            return;
        }
        // commandId is the whole payload, sent as a bare string.
        busClient.publish("sys.fullduplex.command", commandId);
    }

    /**
     * 发送“sys.network.type”消息。网络类型变化
     *
     * @param data 网络类型数据
     */
    public static void publishSysNetworkType(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // This is a sticky publish, and null becomes an empty object.
        busClient.publishSticky("sys.network.type", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“sys.player.error”消息。
     *
     */
    public static void publishSysPlayerError(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // Topic-only message; no error detail is carried.
        busClient.publish("sys.player.error");
    }

    /**
     * 发送“sys.processor.setPolicy”消息。
     *
     * @param policy
     */
    public static void publishSysProcessorSetPolicy(BusClient busClient, String policy) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.processor.setPolicy",
                StringUtils.of("policy", policy));
    }

    /**
     * 发送“sys.recorder.begin”消息。录音机开始
     *
     */
    public static void publishSysRecorderBegin(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // sys.recorder.begin, end and error below are all topic-only messages.
        busClient.publish("sys.recorder.begin");
    }

    /**
     * 发送“sys.recorder.end”消息。录音机结束
     *
     */
    public static void publishSysRecorderEnd(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.recorder.end");
    }

    /**
     * 发送“sys.recorder.error”消息。录音机出错
     *
     */
    public static void publishSysRecorderError(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.recorder.error");
    }

    /**
     * 发送“sys.resource.updated”消息。
     *
     */
    public static void publishSysResourceUpdate(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // Topic-only message; it does not say which resource changed.
        busClient.publish("sys.resource.updated");
    }

    /**
     * 发送“sys.cloud_oneshot.second_round”消息。
     *
     * @param data oneshot唤醒配置
     */
    public static void publishSysSecondRound(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        if (data == null) {
            data = new JSONObject();
        }
        // enable is always true here. Null data becomes an empty object under oneshotWakeupCfg, so
        // a call with null sends enable true with an empty config.
        busClient.publish("sys.cloud_oneshot.second_round",
                JsonUtils.newBuilder().put("enable", true).put("oneshotWakeupCfg", data).build());
    }

    /**
     * 发送“sys.shadow.timeout”消息。
     *
     */
    public static void publishSysShadowTimeout(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.shadow.timeout");
    }

    /**
     * 发送“sys.upload.result”消息。
     *
     */
    public static void publishSysUploadResult(BusClient busClient, String result) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.upload.result", result);
    }

    /**
     * 发送“sys.vad.begin”消息。VAD语音起点
     *
     * @param vadBeginTime 语音起点
     * @param needOneshot 是否需要oneshot
     */
    public static void publishSysVadBegin(BusClient busClient, String vadBeginTime, boolean needOneshot) {
        if (busClient == null) {
            return;
        }
        // vadBeginTime is put as a string under offset, and needOneshot is then passed with its
        // own name as the key; sys.vad.end reuses the offset key.
        busClient.publish("sys.vad.begin",
                StringUtils.withKey(needOneshot, JsonUtils.newBuilder().put("offset", vadBeginTime)
                        , "needOneshot"));
    }

    /**
     * 发送“sys.vad.end”消息。VAD语音终点
     *
     * @param vadEndTime 语音终点
     */
    public static void publishSysVadEnd(BusClient busClient, String vadEndTime) {
        if (busClient == null) {
            return;
        }
        // Only offset is sent; the end point carries no oneshot flag.
        busClient.publish("sys.vad.end", StringUtils.of("offset", vadEndTime));
    }

    /**
     * 发送“sys.vad_signal_error”消息。
     *
     * @param type 错误信息
     */
    public static void publishSysVadSignalError(BusClient busClient, String type) {
        if (busClient == null) {
            return;
        }
        // The type parameter is sent under the key error.
        busClient.publish("sys.vad_signal_error",
                StringUtils.of("error", type));
    }

    /**
     * 发送“sys.vad.timeout”消息。VAD语音超时
     *
     */
    public static void publishSysVadTimeout(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // Topic-only message marking the VAD timeout.
        busClient.publish("sys.vad.timeout");
    }

    /**
     * 发送“sys.wakeup.oneshot”消息。
     *
     */
    public static void publishSysWakeupOneshot(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.wakeup.oneshot");
    }

    /**
     * 发送“upload.hardware.info”消息。上传硬件信息
     *
     * @param res
     */
    public static void publishUploadHardwareInfo(BusClient busClient, String res) {
        if (busClient == null) {
            return;
        }
        // This is a sticky publish with the string res itself as the payload.
        busClient.publishSticky("upload.hardware.info", res);
    }

    /**
     * 发送“sys.dialog.end”消息。
     *
     * @param data
     */
    public static void publishSysDialogEnd(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // Both publishSysDialogEnd overloads end here, and null data becomes an empty object.
        busClient.publish("sys.dialog.end", data == null ? new JSONObject() : data);
    }
}
