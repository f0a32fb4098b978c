/*
 * Serialises a resource path to a JSON string, building the object inside toString.
 */
package app.engine.config;

import android.text.TextUtils;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public final class ResBinConfig extends EngineParams {
    public String resBinPath;
    public JSONObject json;

    public final void setResBinPath(String path) {
        this.resBinPath = path;
    }

    @Override
    public final String toString() {
        // Each call replaces the json field, so it reflects the last toString; an empty path
        // yields "{}".
        json = new JSONObject();
        if (!TextUtils.isEmpty(resBinPath)) {
            JsonUtils.putSafely(json, "resBinPath", resBinPath);
        }
        return json.toString();
    }

}
