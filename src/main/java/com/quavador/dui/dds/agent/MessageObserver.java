/*
 * Receives a bus message the Agent has an observer for: the topic and the message's first
 * argument as text, or null when it had none.
 */
package com.quavador.dui.dds.agent;

public interface MessageObserver {

    void onMessage(String message, String data);
}
