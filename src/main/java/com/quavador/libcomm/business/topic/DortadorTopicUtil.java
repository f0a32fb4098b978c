/*
 * Publishes local dortador results and requests for dortador results over a BusClient, doing nothing
 * when the client is null.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class DortadorTopicUtil {

    public static void publishDortadorResult(BusClient client, JSONObject result) {
        if (client == null) {
            return;
        }

        if (result == null) {
            result = new JSONObject();
        }
        client.publish("local_dortador.result", result);
    }

    /**
     * Sends the raw PCM bytes alongside a key-value built from data under "keys"; neither pcm nor
     * data is null-checked here.
     */
    public static void publishRequestDortadorResult(BusClient client, byte[] pcm, String data) {
        if (client == null) {
            return;
        }

        client.publish("dortador.getasrpp_result", pcm, StringUtils.of("keys", data));
    }

}
