/*
 * Publishes one command that switches local VOIP on or off, sent as a boolean under enable and
 * skipped when the client is null.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class VoipTopicUtil {

    public static void publishLocalVoipEnable(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        client.publish("local_voip.enable",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

}
