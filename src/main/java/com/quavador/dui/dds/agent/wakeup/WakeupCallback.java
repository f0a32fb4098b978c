/*
 * Lets the app choose the greeting for a wake-up: it receives the wake result as JSON and answers
 * with JSON carrying the greeting, or null to keep the configured one.
 */
package com.quavador.dui.dds.agent.wakeup;

import org.json.JSONObject;

public interface WakeupCallback {
    JSONObject onWakeup(JSONObject wakeupResult);
}
