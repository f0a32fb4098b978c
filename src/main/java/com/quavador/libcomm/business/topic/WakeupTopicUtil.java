/*
 * Publishes wake-up control commands, wake-word list updates and wake-up events on a BusClient.
 * Every method first returns when the client is null, and publishSetDoa and
 * publishUpdateWakeupRouter also log a warning in that case. Word lists, agent settings
 * and the LDM refresh go out through publishSticky, where null JSON arguments are replaced by
 * empty objects or arrays. Live events such as results, DOA and PCM frames go out through publish,
 * and some of them can be silenced by DebugConfig flags. The class keeps no state between calls.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import app.bus2.Logger;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.DebugConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class WakeupTopicUtil {
    public static final String TAG = "WakeupTopicUtil";

    public static void publishAsrWakeupCtrl(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        // The boolean is sent under enable on asr.wakeup.ctrl.
        client.publish("asr.wakeup.ctrl",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    public static void publishIncrementWakeupCtrl(BusClient client, JSONObject jobject) {
        if (client == null) {
            return;
        }
        client.publish("/increment_wakeup/start",
                jobject == null ? new JSONObject() : jobject);
    }

    public static void publishIncrementWakeupPriorityEnable(BusClient client, boolean priorityState,
                                                            String mPriority) {
        if (client == null) {
            return;
        }
        // The boolean priorityState is sent under priority_state and the string mPriority under
        // priority_value.
        client.publish("increment_wakeup.priority.enable",
                JsonUtils.newBuilder().put("priority_state", priorityState).put("priority_value",
                        mPriority).build());
    }

    public static void publishLocalAecPcm(BusClient client, byte[] pcm, byte[] ref) {
        if (client == null) {
            return;
        }
        // DEBUG_DISABLE_PUBLISH_BF_PCM gates the AEC frames. When they are published, pcm and ref
        // go as two separate arguments of one publish call.
        if (DebugConfig.DEBUG_DISABLE_PUBLISH_BF_PCM) {
            return;
        }
        client.publish("local_aec.pcm", pcm, ref);
    }

    public static void publishLocalGlobalPcm(BusClient client, byte[] pcm) {
        if (client == null) {
            return;
        }
        // No debug flag guards this topic, so global PCM is published whenever a client exists.
        client.publish("local_global.pcm", pcm);
    }

    public static void publishLocalRenrilioPcm(BusClient client, byte[] pcm) {
        if (client == null) {
            return;
        }
        // 调试模式下是否关闭声纹采集音频
        if (DebugConfig.DEBUG_DISABLE_PUBLISH_RENRILIO_PCM) {

            return;
        }

        client.publish("local_renrilio.pcm", pcm);
    }

    public static void publishLocalWakeupResult(BusClient client, String wakupWordInfo) {
        if (client == null) {
            return;
        }
        // This flag stops only local_wakeup.result. publishLocalWakeupRenrilioResult and
        // publishWakeupResult are not gated by it.
        if (DebugConfig.DEBUG_DISABLE_PUBLISH_WAKEUP_RESULT) {

            return;
        }

        client.publish("local_wakeup.result", wakupWordInfo);
    }

    public static void publishLocalWakeupStart(BusClient client) {
        if (client == null) {
            return;
        }
        // The start and stop notices carry no payload.
        client.publish("local_wakeup.start");
    }

    public static void publishLocalWakeupState(BusClient client, String state) {
        if (client == null) {
            return;
        }
        client.publish("local_wakeup.state", StringUtils.of("state", state));
    }

    public static void publishLocalWakeupStop(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_wakeup.stop");
    }

    public static void publishLocalWakeupRenrilioResult(BusClient client, String wakupWordInfo) {
        if (client == null) {
            return;
        }
        // The wake-word info string is published as it is, with no JSON wrapping.
        client.publish("local_wakeup.renrilio_result", wakupWordInfo);
    }

    public static void publishNearWakeupSetEnable(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        client.publish("command://setEnableNearWakeup",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    public static void publishNearWakeupSetParams(BusClient client, String params) {
        if (client == null) {
            return;
        }
        // The params string is forwarded as it is; it is neither parsed nor validated here.
        client.publish("command://setNearWakeupParams", params);
    }

    public static void publishQueryDoa(BusClient client, int query, int type) {
        if (client == null) {
            return;
        }
        // query is sent under doa and type under type.
        client.publish("sys.query.doa",
                StringUtils.withKey(type, JsonUtils.newBuilder().put("doa", query), "type"));
    }

    public static void publishSetDoa(BusClient client, String setVoiceWakeupType, int setSystemPos) {
        if (client == null) {
            // Unlike most methods here, a null client is logged as well as skipped.
            Logger.w("WakeupTopicUtil", "publishSetDoa error: BusClient is null");
            return;
        }
        // setVoiceWakeupType is sent under type and setSystemPos under value.
        client.publish("command://sys.action.uca.setDoa",
                StringUtils.withKey(setSystemPos,
                        JsonUtils.newBuilder().put("type", setVoiceWakeupType), "value"));
    }

    public static void publishSetDriveDoaManually(BusClient client, int doaManually) {
        if (client == null) {
            return;
        }
        // The int is sent under doaManually.
        client.publish("command://sys.action.setDriveDoaManually",
                StringUtils.withKey(doaManually, JsonUtils.newBuilder(), "doaManually"));
    }

    public static void publishSetMode(BusClient client, int mode) {
        if (client == null) {
            return;
        }
        // The int mode is sent under mode on the fdm.setMode topic. This is a different topic from
        // TtsTopicUtil.publishSetMode, which has the same method name.
        client.publish("command://sys.action.fdm.setMode",
                StringUtils.withKey(mode, JsonUtils.newBuilder(), "mode"));
    }

    public static void publishSetResBin(BusClient client, String mRuntimeSspeBin,
                                        String mRuntimeWakeupBin,
                                        boolean mRuntimeBackRowRestrain) {
        if (client == null) {
            return;
        }
        // The two bin paths go under sspeBinPath and wakeupBinPath, and the boolean is appended
        // under backRowRestrainEnable.
        client.publish("command://sys.action.setResBin",
                StringUtils.withKey(mRuntimeBackRowRestrain, StringUtils.jsonBuilder("sspeBinPath",
                        mRuntimeSspeBin, "wakeupBinPath", mRuntimeWakeupBin), "backRowRestrainEnable"));
    }

    public static void publishSetWakeupSwitch(BusClient client, int wakeupState) {
        if (client == null) {
            return;
        }
        // wakeupState is sent under the key mode, not under a key with its own name.
        client.publish("command://setWakeupSwitch",
                StringUtils.withKey(wakeupState, JsonUtils.newBuilder(), "mode"));
    }

    // sticky
    public static void publishStickyAgentSettings(BusClient client, String config, boolean isOpen) {
        if (client == null) {
            return;
        }
        // Both publishStickyAgentSettings overloads use agent.settings. This one sends module plus
        // a boolean enable, while the other sends module plus a string config. The type of the
        // third argument picks the overload.
        client.publishSticky("agent.settings",
                StringUtils.withKey(isOpen, JsonUtils.newBuilder().put("module", config), "enable"));
    }

    public static void publishStickyAgentSettings(BusClient client, String module, String config) {
        if (client == null) {
            return;
        }
        client.publishSticky("agent.settings", StringUtils.of("module", module, "config", config));
    }

    public static void publishStickyClearIncrementWakeup(BusClient client, String wakeupWordType) {
        if (client == null) {
            return;
        }
        // The word type string is sent under type on the increment clear topic.
        client.publishSticky("command://sys.action.clear_word_increment_wakeup", StringUtils.of("type", wakeupWordType));
    }

    // sticky
    public static void publishStickyOneshotCtrl(BusClient client, String enableStatus) {
        if (client == null) {
            return;
        }
        client.publishSticky("oneshot.ctrl", StringUtils.of("enableStatus", enableStatus));
    }

    public static void publishStickyRenameMinorWord(BusClient client, JSONObject mMinorSwitchData) {
        if (client == null) {
            return;
        }
        // A null mMinorSwitchData is nested as an empty JSONObject under wakeupWordData.
        client.publishSticky("command://sys.action.rename",
                StringUtils.of("wakeupWordData",
                        mMinorSwitchData == null ? new JSONObject() : mMinorSwitchData));
    }

    public static void publishStickySetWakeupWordStatus(BusClient client, String wakeupWordType, String status) {
        if (client == null) {
            return;
        }
        // The same payload is published twice, first to the base topic and then to its
        // _increment_wakeup variant, so both word sets get the status change.
        client.publishSticky("command://sys.action.setWakeupWordStatus",
                StringUtils.of("wakeupWordType", wakeupWordType, "status", status));
        client.publishSticky("command://sys.action.setWakeupWordStatus_increment_wakeup",
                StringUtils.of("wakeupWordType", wakeupWordType, "status", status));
    }

    public static void publishStickyUpdateCmdword(BusClient client, boolean isIncrement, JSONArray wakeUpWord,
                                                  String moduleName) {
        if (client == null) {
            return;
        }
        // isIncrement picks the topic: true selects update_cmdword_increment_wakeup and false
        // selects update_cmdword. A null word array becomes an empty JSONArray, and moduleName
        // goes under type.
        client.publishSticky(
                isIncrement ? "command://sys.action.update_cmdword_increment_wakeup"
                        : "command://sys.action.update_cmdword",
                StringUtils.of("wakeupWordData",
                        wakeUpWord == null ? new JSONArray() : wakeUpWord,
                        "type",
                        moduleName));
    }

    public static void publishStickyUpdateFixword(BusClient client, boolean isIncrement, JSONArray wakeUpWord,
                                                  String moduleName) {
        if (client == null) {
            return;
        }
        // This follows the same topic selection and null handling as publishStickyUpdateCmdword,
        // for fixed words.
        client.publishSticky(
                isIncrement ? "command://sys.action.update_fixword_increment_wakeup"
                        : "command://sys.action.update_fixword",
                StringUtils.of("wakeupWordData",
                        wakeUpWord == null ? new JSONArray() : wakeUpWord,
                        "type",
                        moduleName));
    }

    public static void publishStickyUpdateHotWords(BusClient client, JSONObject hotWords) {
        if (client == null) {
            return;
        }
        // A null hotWords is replaced by an empty JSONObject.
        client.publishSticky("command://sys.action.update_hotwords",
                hotWords == null ? new JSONObject() : hotWords);
    }

    public static void publishStickyUpdateMainword(BusClient client, JSONArray wakeUpWord, String moduleName) {
        if (client == null) {
            return;
        }
        // Main words and quick-start words have no increment variant. The payload is
        // wakeupWordData plus type.
        client.publishSticky("command://sys.action.update_mainword",
                StringUtils.of("wakeupWordData", wakeUpWord == null ? new JSONArray() :
                        wakeUpWord, "type", moduleName));
    }

    public static void publishStickyUpdateQuickstart(BusClient client, JSONArray wakeUpWord,
                                                     String moduleName) {
        if (client == null) {
            return;
        }
        client.publishSticky("command://sys.action.update_quickstart",
                StringUtils.of("wakeupWordData", wakeUpWord == null ? new JSONArray() :
                        wakeUpWord, "type", moduleName));
    }

    public static void publishStickyUpdateWakeupword(BusClient client, JSONArray wakeupWordData) {
        if (client == null) {
            return;
        }
        // Unlike the other word updates, this payload has only wakeupWordData and no type key.
        client.publishSticky("command://sys.action.update_wakeupword",
                StringUtils.of("wakeupWordData",
                        wakeupWordData == null ? new JSONArray() : wakeupWordData));
    }

    public static void publishSysNearWakeupResult(BusClient client, String nearWakeupResultBean) {
        if (client == null) {
            return;
        }
        // The result string is published as it is; publishSysNearWakeupUserInfo does the same on
        // sys.nearwakeup.userinfo.
        client.publish("sys.near_wakeup.result", nearWakeupResultBean);
    }

    public static void publishSysNearWakeupUserInfo(BusClient client, String nearWakeupUserInfoBean) {
        if (client == null) {
            return;
        }
        client.publish("sys.nearwakeup.userinfo", nearWakeupUserInfoBean);
    }

    public static void publishUpdateIncrementBlackWakeupWord(BusClient client, String[] blackWords) {
        if (client == null) {
            return;
        }
        // This method goes through publishSticky although its name lacks Sticky. The String array
        // is handed over as one value under blackWords.
        client.publishSticky("command://sys.action.update_black_word_increment_wakeup",
                StringUtils.of("blackWords", blackWords));
    }

    // sticky
    public static void publishUpdateLdmWkupWords(BusClient client) {
        if (client == null) {
            return;
        }
        // The payload is an empty JSON object built from a fresh builder.
        client.publishSticky("update.ldm.wkup_words", JsonUtils.newBuilder().build());
    }

    public static void publishUpdateWakeupRouter(BusClient client, String wakeupRouterJson) {
        if (client == null) {
            // A null client is logged as well as skipped.
            Logger.w("WakeupTopicUtil", "publish_UPDATE_WAKEUP_ROUTER error: BusClient is " +
                    "null");
            return;
        }
        // The router JSON string is sent under the key type.
        client.publish("update.wakeup.router",
                StringUtils.of("type", wakeupRouterJson));
    }

    public static void publishUploadWakeup(BusClient client, String wakeupWord, String wakeupInfo,
                                           byte[] threePcm) {
        if (client == null) {
            return;
        }
        // The PCM bytes come first and the JSON with input and output second, both in one publish
        // call.
        client.publish("upload.wakeup", threePcm,
                StringUtils.of("input", wakeupWord, "output", wakeupInfo));
    }

    public static void publishUploadWakeupDoa(BusClient client, int mDoa, String result, String keyWakeWord) {
        if (client == null) {
            return;
        }
        // The payload has the same shape as publishWakeupDoa: result goes under wakeupWord and
        // keyWakeWord under wakeupType, but it is published on sys.wakeup.upload.doa.
        client.publish("sys.wakeup.upload.doa",
                JsonUtils.newBuilder().put("doa", mDoa).put("wakeupWord", result).put("wakeupType", keyWakeWord).build());
    }

    public static void publishUseRenrilioInWakeUp(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        // The boolean is sent under use_renrilio_in_wakeup.
        client.publish("sys.use_renrilio_in_wakeup",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "use_renrilio_in_wakeup"));
    }

    public static void publishWakeupChannelMask(BusClient client, int wakeupChannelMask) {
        if (client == null) {
            return;
        }
        // The int mask is sent under wakeupChannelMask.
        client.publish("command://sys.action.setWakeupChannelMask",
                StringUtils.withKey(wakeupChannelMask, JsonUtils.newBuilder(), "wakeupChannelMask"));
    }

    public static void publishWakeupDoa(BusClient client, int doa, String keyword, String type) {
        if (client == null) {
            return;
        }
        // doa, keyword and type are sent under doa, wakeupWord and wakeupType.
        client.publish("sys.wakeup.doa",
                JsonUtils.newBuilder().put("doa", doa).put("wakeupWord", keyword).put("wakeupType", type).build());
    }

    public static void publishWakeupResult(BusClient client, String mMessage) {
        if (client == null) {
            return;
        }
        // The message string is published as it is, with no debug flag.
        client.publish("sys.wakeup.result", mMessage);
    }

    public static void publishWhetherCatchWakeupResult(BusClient client, boolean isCatchWkrt) {
        if (client == null) {
            return;
        }
        // The boolean is sent under isCatchWkrt.
        client.publish("catch.wakeup_result",
                StringUtils.withKey(isCatchWkrt, JsonUtils.newBuilder(), "isCatchWkrt"));
    }

}
