/*
 * Lets the app rewrite a dialog manager operation before it runs; returning null keeps no result.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONObject;

public interface DMCallback {

    JSONObject onDMResult(JSONObject dmResult);
}
