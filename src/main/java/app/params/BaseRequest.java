/*
 * Shared base for request parameters. The coreType and res setters write both a field and the
 * matching key into json, so getJson and toString reflect them. tag, the flags, priority and
 * requestId stay as plain fields and are not written into json.
 */
package app.params;

import app.prefs.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements Cloneable {
    public JSONObject json = new JSONObject();
    public String tag = "";
    public boolean enabled = true;
    public boolean interruptible = true;//默认是可打断的
    public boolean logEnabled = true;//默认是打开的
    public int priority = 0;
    public String coreType;
    public String res;
    public String requestId;

    public final void setCoreType(String coreType) {
        this.coreType = coreType;
        JsonUtils.putSafely(json, "coreType", coreType);
    }

    /**
     * Not final, so subclasses can override how res is stored.
     */
    public void setRes(String res) {
        this.res = res;
        JsonUtils.putSafely(json, "res", res);
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BaseRequest copy = (BaseRequest) super.clone();
        try {
            copy.json = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new CloneNotSupportedException(e.getMessage());
        }
        return copy;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRes() {
        return res;
    }

    public final void disable() {
        this.enabled = false;
    }
}
