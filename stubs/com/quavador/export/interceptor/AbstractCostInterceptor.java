// Stand-in for the engine library's com.quavador.export.interceptor.AbstractCostInterceptor (vendor
// SDK, not available).
package com.quavador.export.interceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cost interceptor registered under its name. Messages are built by getInputObj as
 * {module, event, custom}; the interceptor rewrites "custom" through handleIntercept.
 */
public abstract class AbstractCostInterceptor implements SpeechInterceptor.IInterceptor {

    public abstract JSONObject handleIntercept(String module, String event, JSONObject custom);

    public abstract String getName();

    public static JSONObject getInputObj(String module, String event, JSONObject custom) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("module", module);
            msg.put("event", event);
            msg.put("custom", custom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public String getType() {
        return getName();
    }

    @Override
    public boolean onInterceptor(String action, Object value) {
        if (value instanceof JSONObject) {
            JSONObject msg = (JSONObject) value;
            try {
                msg.put("custom", handleIntercept(msg.optString("module"), msg.optString("event"),
                        msg.optJSONObject("custom")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
