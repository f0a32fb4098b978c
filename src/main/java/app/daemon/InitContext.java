/*
 * Plain holder for an Android Context and a string parameter map, with getters and setters and no
 * checks; both start null.
 */
package app.daemon;

import android.content.Context;

import java.util.Map;

public class InitContext {
    public Context context;
    public Map<String, String> params;

    public Context getContext() {
        return context;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
