/*
 * Defers a rewrite of a JSON object's "custom" field: the constructor captures the interceptor,
 * target JSON and key/value pair, and a() applies them in place later.
 */
package app.cost;

import com.quavador.common.Log;
import com.quavador.export.interceptor.AbstractCostInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class CostInterceptTask implements Log.do_ {
    public AbstractCostInterceptor interceptor;
    public JSONObject json;
    public String interceptKey;
    public String interceptValue;

    public CostInterceptTask(AbstractCostInterceptor interceptor, JSONObject json, String interceptKey, String interceptValue) {
        this.interceptor = interceptor;
        this.json = json;
        this.interceptKey = interceptKey;
        this.interceptValue = interceptValue;
    }

    @Override
    public final void a() {
        try {
            // Hands the current "custom" object, or null when it is absent, to the interceptor and
            // stores the result back under "custom"; a JSONException is only printed.
            json.put("custom", interceptor.handleIntercept(interceptKey, interceptValue, json.optJSONObject("custom")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
