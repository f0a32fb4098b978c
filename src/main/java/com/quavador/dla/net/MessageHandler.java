/*
 * Called by MqttProxy for each message with its "do" action and raw payload.
 */
package com.quavador.dla.net;

public interface MessageHandler {
    void onMessage(String action, String message);
}
