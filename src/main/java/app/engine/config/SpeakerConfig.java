/*
 * Holds paths and a type for a speaker engine and emits them as JSON, skipping empty paths and
 * rewriting some type values.
 */
package app.engine.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeakerConfig extends EngineParams {
    public String configPath;
    public String modelPath;
    /**
     * Defaults to empty so the equals checks in toJson can run when no type was set.
     */
    public String type = "";

    public final void setConfigPath(String path) {
        this.configPath = path;
    }

    public final void setModelPath(String path) {
        this.modelPath = path;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            if (!TextUtils.isEmpty(configPath)) {
                ret.put("configPath", configPath);
            }

            // The model path is left out for type "speakerAntiSpoofing" even when set.
            if (!TextUtils.isEmpty(modelPath) && !type.equals("speakerAntiSpoofing")) {
                ret.put("modelPath", modelPath);
            }

            // "textDependent" is emitted as "speakerRecognition"; any other value, including "",
            // is passed through unchanged.
            if (type.equals("textDependent"))
                ret.put("type", "speakerRecognition");
            else
                ret.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Returns the result of the inherited copy, cast to this type.
        return (SpeakerConfig) super.copy();
    }
}
