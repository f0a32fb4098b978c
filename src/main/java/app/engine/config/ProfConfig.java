/*
 * Emits JSON with a "prof" entry from the logger plus the resource path when set.
 */
package app.engine.config;

import android.text.TextUtils;

import com.quavador.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfConfig extends EngineParams{
    public String resBinPath;

    public final void setResBinPath(String path) {
        this.resBinPath = path;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ProfConfig) super.copy();
    }

    @Override
    public final JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            // Always added, whatever the path; if a put throws, the object returned holds only the
            // entries added before it.
            ret.put("prof", Log.parseDuiliteLog());
            // A null or empty path omits the key.
            if(!TextUtils.isEmpty(resBinPath)) {
                ret.put("resBinPath", resBinPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
