/*
 * Publishes a boolean under "enable" on the global.asr.ctrl topic through BusClient, returning
 * early without publishing when the client is null.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class GlobalAsrWakeupTopicUtil {
    public static final String TAG = "GlobalAsrWakeupTopicUtil";

    public static void publishGlobalCtrl(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }

        client.publish("global.asr.ctrl", StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

}
