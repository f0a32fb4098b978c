/*
 * Publishes recorder control, enable, state, volume and audio-mode messages onto a BusClient. Each
 * method returns without sending when the client is null, then builds a one- to three-key JSON
 * payload with StringUtils or JsonUtils. publishEnableVolume switches volume reporting and sets
 * its frequency, while publishRecorderVolume carries a single reading.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

/**
 * recorder发布总线消息util
 */
public class RecorderTopicUtil {
    /**
     * 发送”recorder.enable_volume”消息。 音量统计开关
     *
     * @param enable 是否开启音量通知
     * @param frequency
     */
    public static void publishEnableVolume(BusClient busClient, boolean enable, int frequency) {
        if (busClient == null) {
            return;
        }
        // enable is put into the builder first, and frequency is then passed with its key name;
        // the int is not range-checked here.
        busClient.publish("recorder.enable_volume",
                StringUtils.withKey(frequency, JsonUtils.newBuilder().put("enable", enable),
                        "frequency"));
    }

    /**
     * 发送”recorder.ctrl”消息。录音机控制
     *
     * @param ctrl 控制命令
     * @param client
     * @param isReversedChannel
     */
    public static void publishRecorderCtrl(BusClient busClient, String ctrl, String client, boolean isReversedChannel) {
        if (busClient == null) {
            return;
        }
        // ctrl and client are built first, and isReversedChannel is then passed with its own name
        // as the key.
        busClient.publish("recorder.ctrl", StringUtils.withKey(isReversedChannel,
                StringUtils.jsonBuilder("ctrl", ctrl, "client", client), "isReversedChannel"));
    }

    /**
     * 发送”recorder.enable.by.user”消息。
     *
     */
    public static void publishRecorderEnableByUser(BusClient busClient, boolean enable) {
        if (busClient == null) {
            return;
        }
        // The flag is passed under the key name enable, and the topic uses dots where the
        // local_recorder topics use an underscore.
        busClient.publish("recorder.enable.by.user", StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    /**
     * 发送“local_recorder.state”消息。
     *
     * @param event
     */
    public static void publishRecorderState(BusClient busClient, String event) {
        if (busClient == null) {
            return;
        }
        // The event string is sent under the key state.
        busClient.publish("local_recorder.state",
                StringUtils.of("state", event));
    }

    /**
     * 发送“local_recorder.volume”消息。
     *
     * @param volume 音量大小
     */
    public static void publishRecorderVolume(BusClient busClient, int volume) {
        if (busClient == null) {
            return;
        }
        // volume is an int sent as given, under the key name volume.
        busClient.publish("local_recorder.volume",
                StringUtils.withKey(volume, JsonUtils.newBuilder(), "volume"));
    }

    /**
     * 发送“update.recorder.audio.mode”消息。
     *
     * @param mode 录音机音频模式
     */
    public static void publishUpdateRecorderMode(BusClient busClient, String mode) {
        if (busClient == null) {
            return;
        }
        // mode is wrapped under the key mode, with no check of its value here.
        busClient.publish("update.recorder.audio.mode",
                StringUtils.of("mode", mode));
    }
}
