/*
 * Publishes player lifecycle, control and configuration messages onto a BusClient: begin,
 * progress, end and state events keyed by ttsId, control commands, mute, focus, mode and volume
 * settings. Each method checks the client for null and then issues exactly one publish, building a
 * small JSON with StringUtils or JsonUtils; topics without data are sent with the topic name
 * alone. Two methods write the same local_player.state topic with different key sets, so
 * subscribers must tolerate curTtsId being absent. publishSetPlayerEnableProcess is the only
 * method here that uses publishSticky.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

/**
 * 播放器发布总线消息util
 */
public class PlayerTopicUtil {
    /**
     * 发送“local_player.audio.timeout”消息，播放超时。
     *
     */
    public static void publishAudioTimeout(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // This is a topic-only publish with no payload, so the message itself does not say which
        // playback timed out.
        busClient.publish("local_player.audio.timeout");
    }

    /**
     * 发送“com.quavador.dds.mute”消息。打开静音。
     *
     */
    public static void publishDdsMute(BusClient busClient, String target) {
        if (busClient == null) {
            return;
        }
        // The target string is the whole payload, not wrapped in JSON; publishUnDdsMute does the
        // same on the unmute topic.
        busClient.publish("com.quavador.dds.mute", target);
    }

    /**
     * 发送“local_player.state”消息。 播放器状态
     *
     * @param event 当前状态
     * @param ttsId
     * @param curTtsId
     */
    public static void publishExPlayerState(BusClient busClient, String event, String ttsId, String curTtsId) {
        if (busClient == null) {
            return;
        }
        // state and ttsId are built first and curTtsId is then added, so this variant differs from
        // publishPlayerState only by that extra key.
        busClient.publish("local_player.state",
                StringUtils.jsonBuilder("state", event,
                        "ttsId", ttsId)
                        .put("curTtsId", curTtsId)
                        .build());
    }

    /**
     * 发送“local_tts.speak.url”消息。 播放URL对应的音频。
     *
     * @param url
     * @param priority
     * @param ttsId
     */
    public static void publishPlaySpeakUrl(BusClient busClient, String url, String priority, String ttsId) {
        if (busClient == null) {
            return;
        }
        // The url is stored under audioUrl, not url, and priority is put after the builder is
        // created; listeners must read audioUrl.
        busClient.publish("local_tts.speak.url", StringUtils.jsonBuilder("ttsId", ttsId,
                "audioUrl", url).put("priority", priority).build());
    }

    /**
     * 发送“sys.player.begin”消息。 播放开始。
     *
     * @param ttsId
     */
    public static void publishPlayerBegin(BusClient busClient, String ttsId) {
        if (busClient == null) {
            return;
        }
        busClient.publish("sys.player.begin",
                StringUtils.of("ttsId", ttsId));
    }

    /**
     * 发送“player.ctrl”消息。 播放器控制
     *
     * @param ctrl 控制命令
     * @param type 合成类型
     * @param name
     * @param ttsId
     */
    public static void publishPlayerCtrl(BusClient busClient, String ctrl, String type, String name, String ttsId) {
        if (busClient == null) {
            return;
        }
        // ctrl and type are built first, then combined with the name and ttsId pairs, so all four
        // travel as strings.
        busClient.publish("player.ctrl", StringUtils.buildJson(StringUtils.jsonBuilder("ctrl",
                ctrl, "type", type), "name", name, "ttsId", ttsId));
    }

    /**
     * 发送“sys.player.end”消息。 播放结束
     *
     * @param ttsId
     * @param ttsStatus 结束状态
     */
    public static void publishPlayerEnd(BusClient busClient, String ttsId, int ttsStatus) {
        if (busClient == null) {
            return;
        }
        // ttsStatus is passed as the value, a builder already holding ttsId, and "status" as its
        // key name. This is the same value-builder-key form of withKey used for the other
        // primitive fields in this class.
        busClient.publish("sys.player.end",
                StringUtils.withKey(ttsStatus, JsonUtils.newBuilder().put("ttsId", ttsId),
                        "status"));
    }

    /**
     * 发送“sys.player.process”消息。 播放进度
     *
     * @param ttsId
     * @param currentFrame 当前帧
     * @param totalFrame 总帧数
     * @param isDataEnd 数据是否已结束
     */
    public static void publishPlayerProcess(BusClient busClient, String ttsId, int currentFrame, int totalFrame, boolean isDataEnd) {
        if (busClient == null) {
            return;
        }
        // The builder holds ttsId, currentFrame and totalFrame before isDataEnd is passed with its
        // key name. For example, ttsId "t1" at frame 40 of 100 sends those three values plus the
        // flag.
        busClient.publish("sys.player.process",
                StringUtils.withKey(isDataEnd,
                        JsonUtils.newBuilder().put("ttsId", ttsId).put("currentFrame", currentFrame).put("totalFrame", totalFrame),
                        "isDataEnd"));
    }

    /**
     * 发送“local_player.state”消息。播放器状态
     *
     * @param event 当前状态
     * @param data ttsId
     */
    public static void publishPlayerState(BusClient busClient, String event, String data) {
        if (busClient == null) {
            return;
        }
        // This variant writes no curTtsId key, unlike publishExPlayerState on the same topic.
        busClient.publish("local_player.state",
                StringUtils.of("state", event, "ttsId", data));

    }

    /**
     * 发送“local_player.qsg_stop”消息。停止qsg播放
     *
     */
    public static void publishQsgStop(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("local_player.qsg_stop");
    }

    /**
     * 发送“player.after.time”消息。
     *
     * @param afterTime
     */
    public static void publishSetPlayerAfterTime(BusClient busClient, long afterTime) {
        if (busClient == null) {
            return;
        }
        // afterTime is a long put directly through JsonUtils, and no unit or range is enforced
        // here.
        busClient.publish("player.after.time",
                JsonUtils.newBuilder().put("afterTime", afterTime).build());
    }

    /**
     * 发送“player.enable_focus”消息。 设置播放器焦点开关。
     *
     * @param enable 播放器焦点开关
     */
    public static void publishSetPlayerEnableFocus(BusClient busClient, boolean enable) {
        if (busClient == null) {
            return;
        }
        // The builder starts empty, so the payload holds nothing beyond what withKey adds for
        // the enable key.
        busClient.publish("player.enable_focus",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    /**
     * 发送”player.enable_process”消息。设置播放器是否进行进度事件回调。
     *
     * @param enable 播放进度开关
     */
    public static void publishSetPlayerEnableProcess(BusClient busClient, boolean enable) {
        if (busClient == null) {
            return;
        }
        // This uses publishSticky where the focus switch above uses publish, so changing either
        // call changes how BusClient sends that topic.
        busClient.publishSticky("player.enable_process",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    /**
     * 发送“command://player.mode”消息。
     *
     * @param mode
     */
    public static void publishSetPlayerMode(BusClient busClient, int mode) {
        if (busClient == null) {
            return;
        }
        busClient.publish("command://player.mode",
                StringUtils.withKey(mode, JsonUtils.newBuilder(), "mode"));
    }

    /**
     * 发送“player.setvolume”消息。设置播放器音量。
     *
     * @param playerMode 播放器模式
     */
    public static void publishSetPlayerVolume(BusClient busClient, String playerMode) {
        if (busClient == null) {
            return;
        }
        // playerMode is sent under player_mode, with an underscore; no volume level travels in
        // this message.
        busClient.publish("player.setvolume",
                StringUtils.of("player_mode", playerMode));
    }

    /**
     * 发送“speak.end”消息。播放结束的消息
     *
     * @param ttsId
     */
    public static void publishSpeakEnd(BusClient busClient, String ttsId) {
        if (busClient == null) {
            return;
        }
        // Only ttsId is sent, whereas sys.player.end also carries a status.
        busClient.publish("speak.end",
                StringUtils.of("ttsId", ttsId));
    }

    /**
     * 发送“com.quavador.dds.unmute”消息。关闭静音。
     *
     */
    public static void publishUnDdsMute(BusClient busClient, String target) {
        if (busClient == null) {
            return;
        }
        busClient.publish("com.quavador.dds.unmute", target);
    }
}
