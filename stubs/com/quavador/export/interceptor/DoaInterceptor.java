// Stand-in for the engine library's com.quavador.export.interceptor.DoaInterceptor (vendor SDK,
// not available).
package com.quavador.export.interceptor;

import org.json.JSONObject;

/**
 * Receives direction-of-arrival events: module, event, payload and code.
 */
public abstract class DoaInterceptor {

    public DoaInterceptor() {
    }

    public abstract void onIntercept(String module, String event, JSONObject json, int code);
}
