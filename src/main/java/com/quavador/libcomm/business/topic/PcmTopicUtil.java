/*
 * Forwards audio buffers (opus, recorder PCM, SBC, VoIP, tips and TTS PCM) onto a BusClient under
 * fixed topic names. Encoded recorder streams and VoIP go out as bare byte arrays. Tips and TTS
 * PCM carry a small JSON holding the ttsId, so listeners can match chunks to an utterance.
 * Recorder PCM is routed through the four-argument publishLocalRecorderPcm, which alone applies
 * DebugConfig.DEBUG_DISABLE_PUBLISH_RECORDER_PCM and the maxVolumeState sentinel. Every method
 * returns without publishing when the client is null.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.DebugConfig;

/**
 * Pcm发布总线消息util
 */
public class PcmTopicUtil {

    /**
     * 发送“local_recorder.opus”消息。
     *
     * @param pcm 接收到的opus音频
     */
    public static void publishLocalRecorderOpus(BusClient busClient, byte[] pcm) {
        if (busClient == null) {
            return;
        }
        // The opus bytes are the whole message, with no metadata attached; the sbc, voip and
        // stream.data publishers below work the same way.
        busClient.publish("local_recorder.opus", pcm);
    }

    /**
     * 发送“local_recorder.pcm”消息。
     *
     * @param pcm 接收到的pcm音频
     */
    public static void publishLocalRecorderPcm(BusClient busClient, byte[] pcm) {
        if (busClient == null) {
            return;
        }
        // Delegates with maxVolumeState -1 and a null type. The -1 branch below is therefore
        // taken, and the debug switch also suppresses this path.
        publishLocalRecorderPcm(busClient, pcm, -1, null);
    }

    /**
     * 发送“local_recorder.sbc”消息。
     *
     * @param pcm 接收到的sbc音频
     */
    public static void publishLocalRecorderSbc(BusClient busClient, byte[] pcm) {
        if (busClient == null) {
            return;
        }
        busClient.publish("local_recorder.sbc", pcm);
    }

    /**
     * 发送“local.tips.pcm”消息。
     *
     * @param pcm pcm数据
     * @param ttsId
     */
    public static void publishLocalTipsPcm(BusClient busClient, byte[] pcm, String ttsId) {
        if (busClient == null) {
            return;
        }
        // Only the ttsId is attached as metadata beside the audio bytes.
        busClient.publish("local.tips.pcm", pcm, StringUtils.of("ttsId", ttsId));
    }

    /**
     * 发送“local_tts.pcm”消息。
     *
     * @param pcm pcm数据
     * @param ttsId
     */
    public static void publishLocalTtsPcm(BusClient busClient, byte[] pcm, String ttsId) {
        if (busClient == null) {
            return;
        }
        // The metadata is the same as for local.tips.pcm and only the topic differs, so listeners
        // tell tips from synthesized speech by topic name.
        busClient.publish("local_tts.pcm", pcm, StringUtils.of("ttsId", ttsId));
    }

    /**
     * 发送“local_tts.speak.pcm”消息。
     *
     * @param pcm pcm数据
     * @param ttsId
     * @param priority
     * @param audiofocus
     */
    public static void publishLocalTtsSpeakPcm(BusClient busClient, byte[] pcm, String ttsId, String priority, String audiofocus) {
        if (busClient == null) {
            return;
        }
        // ttsId and priority start the builder and audiofocus is put afterwards, so three metadata
        // keys travel beside the audio bytes.
        busClient.publish("local_tts.speak.pcm", pcm,
                StringUtils.jsonBuilder("ttsId", ttsId, "priority", priority)
                        .put("audiofocus", audiofocus)
                        .build());
    }

    /**
     * 发送“local_voip.pcm”消息。
     *
     * @param pcm Voip音频数据
     */
    public static void publishLocalVoipPcm(BusClient busClient, byte[] pcm) {
        if (busClient == null) {
            return;
        }
        busClient.publish("local_voip.pcm", pcm);
    }

    /**
     * 发送“recorder.stream.data”消息。
     *
     * @param pcm 数据内容是二进制音频
     */
    public static void publishStreamData(BusClient busClient, byte[] pcm) {
        if (busClient == null) {
            return;
        }
        busClient.publish("recorder.stream.data", pcm);
    }

    /**
     * 发送“local_recorder.pcm”消息。maxVolumeState为-1时不携带maxVolumeState字段。
     *
     * @param pcm 接收到的pcm音频
     * @param maxVolumeState
     * @param type
     */
    public static void publishLocalRecorderPcm(BusClient busClient, byte[] pcm, int maxVolumeState, String type){
        if (busClient == null) {
            return;
        }
        // When this debug flag is set, every recorder PCM message is dropped, including those
        // coming from the two-argument overload.
        if (DebugConfig.DEBUG_DISABLE_PUBLISH_RECORDER_PCM){
            return;
        }
        // -1 means no volume state. For example, (-1, "x") passes only the type pair to of,
        // while (2, "x") builds maxVolumeState 2 and type "x" through JsonUtils.
        if (maxVolumeState == -1) {
            busClient.publish("local_recorder.pcm", pcm, StringUtils.of("type", type));
        } else {
            busClient.publish("local_recorder.pcm", pcm, JsonUtils.newBuilder().put("maxVolumeState", maxVolumeState).put("type",
                    type).build());
        }
    }

}
