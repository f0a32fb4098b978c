/*
 * Publishes local update events on a BusClient: an update found, progress percentage and start,
 * each skipped when the client is null.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class UpdateTopicUtil {

    // Sticky
    public static void publishStickyUpdateFound(BusClient client, JSONObject jobject) {
        if (client == null) {
            return;
        }
        // A null jobject is replaced by an empty JSONObject, so the sticky topic always carries an
        // object payload.
        client.publishSticky("local_update.found",
                jobject == null ? new JSONObject() : jobject);
    }

    public static void publishUpdatePercentage(BusClient client, String percent) {
        if (client == null) {
            return;
        }
        // percent stays a string and is sent under the key progress.
        client.publish("local_update.percentage",
                StringUtils.of("progress", percent));
    }

    public static void publishUpdateStart(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_update.start");
    }
}
