/*
 * Publishes any object on a caller-named topic, doing nothing when the client is null.
 */
package com.quavador.libcomm.business.topic;

import com.quavador.dui.BusClient;

public class CommTopicUtil {

    public static void publishObj(BusClient client, String topic, Object data) {
        if (client == null) {
            return;
        }

        client.publish(topic, data);
    }

}
