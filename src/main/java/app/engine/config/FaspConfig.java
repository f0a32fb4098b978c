/*
 * Holds one resource path and serialises it to JSON and to a readable string.
 */
package app.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class FaspConfig extends EngineParams{
    public String resBinPath;

    public final void setResBinPath(String path) {
        this.resBinPath = path;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            // A null path makes JSONObject.put drop the key, giving an empty object.
            ret.put("resBinPath", resBinPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("FaspConfig{");
        // A null path prints as 'null', e.g. FaspConfig{resBinPath='null'}.
        sb.append("resBinPath='").append(resBinPath).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
