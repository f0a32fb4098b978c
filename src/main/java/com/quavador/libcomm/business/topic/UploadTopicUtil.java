/*
 * Publishes vocabulary update requests and cost or exception reports on a BusClient. Each method
 * uses one fixed topic and is skipped when the client is null.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class UploadTopicUtil {

    public static void publishUpdateVocab(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("update.vocab");
    }

    public static void publishUploadDmCost(BusClient client, String dmStartTime, String data, String
        dmEndTime) {
        if (client == null) {
            return;
        }
        // The mapping from argument to key matters here. dmStartTime goes under dmCost, dmEndTime
        // under cost and data under data, so callers must pass the values in this parameter order.
        client.publish("upload.dm.cost",
                StringUtils.jsonBuilder("dmCost", dmStartTime, "cost", dmEndTime).put("data", data).
                        build());
    }

    public static void publishUploadTtsCost(BusClient client, String valueOf, String speakId, String
        ttsEndTime) {
        if (client == null) {
            return;
        }
        // valueOf goes under name, speakId under extra and ttsEndTime under cost.
        // publishUploadTtsExecption builds the same shape on upload.tts.exception.
        client.publish("upload.tts.cost",
                StringUtils.jsonBuilder("name", valueOf, "extra", speakId).put("cost", ttsEndTime).
                        build());
    }

    public static void publishUploadTtsExecption(BusClient client, String valueOf, String speakId,
                                                 String ttsEndTime) {
        if (client == null) {
            return;
        }
        client.publish("upload.tts.exception",
                StringUtils.jsonBuilder("name", valueOf, "extra", speakId).put("cost", ttsEndTime).
                        build());
    }

    public static void publishUploadVocab(BusClient client, JSONObject jobject) {
        if (client == null) {
            return;
        }
        // A null jobject becomes an empty JSONObject, both here and in publishUploadVocabs, so
        // these topics never carry a null payload.
        client.publish("upload.vocab", jobject == null ? new JSONObject() : jobject);
    }

    public static void publishUploadVocabs(BusClient client, JSONObject jobject) {
        if (client == null) {
            return;
        }
        client.publish("upload.vocabs", jobject == null ? new JSONObject() : jobject);
    }

}
