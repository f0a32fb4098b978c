/*
 * Publishes control, vocabulary, input and output messages for the NLU module onto a BusClient,
 * with one static method per topic. Each method returns silently when the client is null, so a
 * call made before a client exists sends nothing and raises nothing. Payloads are assembled from
 * the arguments with StringUtils.of, jsonBuilder and buildJson. The start and stop helpers both go
 * through publishLocalNluCtrl, so the nlu.ctrl payload shape is defined in one place. No state is
 * kept between calls.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

/**
 * Nlu发布总线消息util
 */
public class NluTopicUtil {

    /**
     * 发送“nlu.ctrl”消息，控制nlu模块的工作状态。
     *
     * @param ctrl 控制命令，例如start/stop
     * @param from 控制命令来源模块
     */
    public static void publishLocalNluCtrl(BusClient busClient, String ctrl, String from) {
        // A null client makes the call a no-op, so the command is dropped without any error.
        if (busClient == null) {
            return;
        }
        busClient.publish("nlu.ctrl", StringUtils.of("ctrl",
                ctrl, "from", from));
    }

    /**
     * 发送“nlu.ctrl”消息，将nlu模块的工作状态设置成‘start’。
     *
     * @param from 控制命令来源模块
     */
    public static void publishLocalNluStart(BusClient busClient, String from) {
        publishLocalNluCtrl(busClient, "start", from);
    }

    /**
     * 发送“nlu.ctrl”消息，将nlu模块的工作状态设置成‘stop’。
     *
     * @param from 控制命令来源模块
     */
    public static void publishLocalNluStop(BusClient busClient, String from) {
        publishLocalNluCtrl(busClient, "stop", from);
    }

    /**
     * 发送“local_nlu.vocabs.update”消息，更新本地nlu词库。
     *
     * @param data 词库数据
     */
    public static void publishLocalNluUpdateVocabs(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // The caller's vocabulary object is forwarded as the payload itself, and no null-to-empty
        // substitution is done here.
        busClient.publish("local_nlu.vocabs.update", data);
    }

    /**
     * 发送“nlu.input”消息。通过Nlu引擎来处理文本格式的Query。
     *
     * @param rec 识别文本
     * @param pinyin 识别文本的拼音
     * @param skillId 技能id
     * @param data 技能的输入数据
     */
    public static void publishNluFeedRefText(BusClient busClient, String rec, String pinyin, String skillId, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // rec and pinyin go into a jsonBuilder first, and buildJson then combines that builder
        // with the skillId and inputData pairs to form one payload.
        busClient.publish("nlu.input", StringUtils.buildJson(StringUtils.jsonBuilder("rec",
                rec, "pinyin", pinyin), "skillId", skillId, "inputData", data));
    }

    /**
     * 发送“nlu.output”消息。
     *
     * @param nluRet nlu结果
     * @param skillObj 技能数据
     * @param errObj 如果nlu出错，那么这个json包含错误的详细说明
     * @param nluInput 发送给NLU引擎的输入
     */
    public static void publishNluOutput(BusClient busClient, JSONObject nluRet, JSONObject skillObj, JSONObject errObj, JSONObject nluInput) {
        if (busClient == null) {
            return;
        }
        // This uses the same builder-then-pairs form as nlu.input. The keys nluret and nluinput
        // are lower case while skillObj and errObj are camel case, and subscribers must match
        // these exact strings.
        busClient.publish("nlu.output", StringUtils.buildJson(StringUtils.jsonBuilder("nluret", nluRet, "skillObj", skillObj),
                "errObj", errObj, "nluinput", nluInput));
    }
}
