/*
 * Resolves auth parameters for DialogProcessor. It reads the JSON skill context that
 * LocalKeysStore keeps under "/local_keys/" plus the origin URL and returns one field of it.
 */
package app.dm.local;

import org.json.JSONObject;

import app.bus2.Logger;
import app.config.Resolver;
import app.costtime.LocalKeysStore;
import app.prefs.JsonUtils;

public class CinfoProvider implements Resolver {
    public final LocalDmEngine dmEngine;

    public CinfoProvider(LocalDmEngine engine) {
        dmEngine = engine;
    }

    // Looks up the auth parameter (without '$') in the skill context stored locally for the URL
    @Override
    public String resolve(String originUrl, String dataPath, String authParams) {
        Logger.logDebugObjects(LocalDmEngine.TAG, "getCinfo originUrl =", originUrl, ", dataPath =", dataPath, ", authParams =", authParams);
        String skillContext = LocalKeysStore.getInstance().getString("/local_keys/" + originUrl);
        Logger.logDebugObjects(LocalDmEngine.TAG, "skillContext =", skillContext);
        JSONObject contextObject = JsonUtils.parseObject(skillContext);
        if (contextObject == null) {
            return null;
        }
        // Every '$' is stripped, so "$token" reads the field "token". A field that is absent gives
        // the empty string from optString, while a context that JsonUtils cannot turn into an
        // object has already returned null above. authParams must not be null.
        String key = authParams.replaceAll("\\$", "");
        String value = contextObject.optString(key);
        Logger.logDebugObjects(LocalDmEngine.TAG, "getCinfo", key, " = ", value);
        return value;
    }
}
