/*
 * Publishes the pickup switch state onto a BusClient and does nothing when the client is null.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

/**
 * pickup发布总线消息util
 */

public class TopicUtil {

    /**
     * 发送“pickup.switch”消息。
     *
     * @param state 拾音开关状态
     */
    public static void publishPickupSwitch(BusClient busClient, String state) {
        if (busClient == null) {
            return;
        }
        // The state is sent under the key pickup, not state.
        busClient.publish("pickup.switch", StringUtils.of("pickup", state));
    }
}
