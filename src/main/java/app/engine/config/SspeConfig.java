/*
 * Builds the engine's JSON on every toString call, pairing the logger's "prof" value with the bin
 * path.
 */
package app.engine.config;

import app.prefs.JsonUtils;

import com.quavador.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class SspeConfig extends EngineParams{
    public String sspeBinPath;

    private  JSONObject buildJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "prof", Log.parseDuiliteLog());
        try {
            // Put without an emptiness check: an empty string is kept, while null drops the key.
            json.put("sspeBinPath", sspeBinPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public final void setSspeBinPath(String path) {
        this.sspeBinPath = path;
    }

    @Override
    public final String toString() {
        return buildJson().toString();
    }

}
