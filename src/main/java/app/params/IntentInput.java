/*
 * Wraps a SkillIntent as a dialogue input. toJson parses the intent's string form as JSON and tags
 * it with topic dm.input.intent. The config field is kept alongside the intent but is not
 * serialized.
 */
package app.params;

import com.quavador.export.SkillIntent;

import app.prefs.JsonUtils;

import org.json.JSONObject;

public final class IntentInput {
    public BaseConfig config;
    public SkillIntent skillIntent;

    public IntentInput(SkillIntent skillIntent) {
        this.skillIntent = skillIntent;
    }

    public final SkillIntent getSkillIntent() {
        return skillIntent;
    }

    public final BaseConfig getConfig() {
        return config;
    }

    public final JSONObject toJson() {
        JSONObject result = JsonUtils.parseObject(skillIntent.toString());
        // When JsonUtils.parse returns null, toJson returns null with no topic, so callers must
        // check the result.
        if (null != result) {
            JsonUtils.putSafely(result, "topic", "dm.input.intent");
        }
        return result;
    }

    public final void setConfig(BaseConfig config) {
        this.config = config;
    }
}
