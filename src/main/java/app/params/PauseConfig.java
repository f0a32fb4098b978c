/*
 * Pause-detection settings with a default pauseTime of 300. getJson builds pauseJson again on each
 * call and includes only pauseTime. pauseEnabled is exposed through isEnabled but is not
 * serialized.
 */
package app.params;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public final class PauseConfig extends BaseConfig {
    public int pauseTime = 300;
    public boolean pauseEnabled = true;
    public JSONObject pauseJson;

    public PauseConfig() {
        initDefaults();
    }

    public final void setEnabled(boolean enabled) {
        this.pauseEnabled = enabled;
    }

    public final void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    @Override
    public final String toString() {
        return getJson().toString();
    }

    public final int getPauseTime() {
        return pauseTime;
    }

    public final boolean isEnabled() {
        return pauseEnabled;
    }

    @Override
    public final JSONObject getJson() {
        // A new object on every call, so a setPauseTime change appears in the next getJson or
        // toString, while objects returned earlier keep the old value.
        pauseJson = new JSONObject();
        JsonUtils.putSafely(pauseJson, "pauseTime", pauseTime);
        return pauseJson;
    }
}
