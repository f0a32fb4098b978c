/*
 * Publishes voiceprint commands and events on a BusClient. The commands are enable, start and
 * stop, and the events are state, result and error reports. Each method is a no-op when the client
 * is null, and each uses one fixed topic.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.libbase.export.bean.RenrilioIntent;

public class RenrilioTopicUtil {
    public static final String TAG = "RenrilioTopicUtil";

    public static void publishRenrilioEnable(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        client.publish("sys.renrilio.enable",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    public static void publishRenrilioError(BusClient client, int errId, String opType, String
        errMsg) {
        if (client == null) {
            return;
        }
        // errId is sent under code, opType under option and errMsg under errMsg.
        client.publish("sys.renrilio.error",
                JsonUtils.newBuilder()
                        .put("code", errId)
                        .put("option", opType)
                        .put("errMsg", errMsg)
                        .build());
    }

    public static void publishRenrilioResult(BusClient client, String renrilioResult) {
        if (client == null) {
            return;
        }
        // The result string is published as it is, with no JSON wrapping.
        client.publish("sys.renrilio.result", renrilioResult);
    }

    public static void publishRenrilioStart(BusClient client, RenrilioIntent renrilioIntent) {
        if (client == null) {
            return;
        }
        // The RenrilioIntent object itself is the payload.
        client.publish("command://renrilio.start_intent", renrilioIntent);
    }

    public static void publishRenrilioState(BusClient client, String renrilioState) {
        if (client == null) {
            return;
        }
        client.publish("sys.renrilio.state", StringUtils.of("state", renrilioState));
    }

    public static void publishRenrilioStop(BusClient client) {
        if (client == null) {
            return;
        }
        // The stop command carries no payload.
        client.publish("command://renrilio.stop");
    }

}
