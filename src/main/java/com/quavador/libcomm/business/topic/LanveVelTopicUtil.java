/*
 * Drives a local ASR engine over a BusClient: control commands on local_asr.ctrl, PCM frames,
 * vocabulary updates, results and upload information. Cancel and init are thin wrappers that pass
 * fixed ctrl values to publishLanveVelCtrl, while start builds its own payload so it can add
 * useFrameSplit. Results and upload info go through publishSticky and the rest use publish. Each
 * method does nothing when the client is null, and no payload is replaced when null.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanveVelTopicUtil {

    public static void publishLanveVelCancel(BusClient client, String from) {
        publishLanveVelCtrl(client, "cancel", from);
    }

    public static void publishLanveVelCtrl(BusClient client, String ctrl, String from) {
        if (client == null) {
            return;
        }

        client.publish("local_asr.ctrl", StringUtils.of("ctrl", ctrl, "from", from));
    }

    public static void publishLanveVelInit(BusClient client, String from) {
        publishLanveVelCtrl(client, "init", from);
    }

    /**
     * Each call carries one byte array plus a small JSON tag naming its source under "from".
     */
    public static void publishLanveVelPcm(BusClient client, byte[] data, String from) {
        if (client == null) {
            return;
        }

        client.publish("local_asr.pcm", data, StringUtils.of("from", from));
    }

    /**
     * All four fields are sent even when asrResult or asrError is null; no default object is
     * substituted.
     */
    public static void publishLanveVelResult(BusClient client, JSONObject asrResult, JSONObject asrError, JSONObject speechTextResult, String from) {
        if (client == null) {
            return;
        }

        client.publishSticky("local_asr.result",
                StringUtils.buildJson(StringUtils.jsonBuilder("asrResult", asrResult, "asrError", asrError),
                        "speechTextResult", speechTextResult, "from", from));
    }

    /**
     * Shares local_asr.ctrl with publishLanveVelCtrl, sending ctrl "start" and from plus an extra
     * useFrameSplit boolean.
     */
    public static void publishLanveVelStart(BusClient client, String from, boolean useFrameSplit) {
        if (client == null) {
            return;
        }

        client.publish("local_asr.ctrl",
                StringUtils.withKey(useFrameSplit, StringUtils.jsonBuilder("ctrl", "start", "from", from), "useFrameSplit"));
    }

    public static void publishLanveVelUpdateVocab(BusClient client, JSONArray postVocab) {
        if (client == null) {
            return;
        }

        client.publish("local_asr.updateVocab", postVocab);
    }

    public static void publishLanveVelUploadInfo(BusClient client, String output, byte[] result) {
        if (client == null) {
            return;
        }

        // The result bytes form the binary part, and output goes into the JSON part under
        // "output".
        client.publishSticky("local_asr.uploadInfo", result, StringUtils.of("output", output));
    }

}
