/*
 * Publishes agent events and settings on a BusClient under the agent.event and agent.settings
 * topics. Every method silently does nothing for a null client and sends an empty JSONObject in
 * place of a null payload.
 */
package com.quavador.libcomm.business.topic;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class AgentTopicUtil {

    public static void publishAgentEvent(BusClient client, JSONObject event) {
        if (client == null) {
            return;
        }

        if (event == null) {
            event = new JSONObject();
        }
        client.publish("agent.event", event);
    }

    public static void publishAgentSettings(BusClient client, JSONObject settings) {
        if (client == null) {
            return;
        }

        if (settings == null) {
            settings = new JSONObject();
        }
        client.publish("agent.settings", settings);
    }

    /**
     * Same topic as publishAgentSettings, but sent through publishSticky instead of publish.
     */
    public static void publishStickyAgentSettings(BusClient client, JSONObject settings) {
        if (client == null) {
            return;
        }

        if (settings == null) {
            settings = new JSONObject();
        }
        client.publishSticky("agent.settings", settings);
    }

}
