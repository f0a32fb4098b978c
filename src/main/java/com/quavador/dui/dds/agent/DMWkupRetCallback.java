/*
 * Lets the app rewrite a wake-up result before the dialog acts on it; returning null keeps the
 * original.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONObject;

public interface DMWkupRetCallback {

    JSONObject onDMWkupRetCallback(JSONObject wkupResult);
}
