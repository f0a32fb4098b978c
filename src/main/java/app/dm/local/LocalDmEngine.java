/*
 * Runs local dialogue management by passing each request's "input" and "config" strings to a
 * DialogProcessor and returning its reply as JSON. The processor is built with a CinfoProvider
 * bound to this engine, so the auth parameters it asks for are resolved from locally stored skill
 * context. init does nothing.
 */
package app.dm.local;

import com.quavador.libcomm.abslite.ILocalDMEngine;

import org.json.JSONObject;

import app.bus2.Logger;
import app.dialog.ProxyTag;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util.StringUtils;

public class LocalDmEngine implements ILocalDMEngine {
    public static final String TAG = LogTags.withDmsTag("ldm_LocalDMEngineImpl");

    public ProxyTag skillEngine = new ProxyTag(new CinfoProvider(this));

    public static String getTag() {
        return TAG;
    }

    @Override
    public void init(JSONObject params) {
    }

    @Override
    public JSONObject feed(JSONObject request) {
        String input;
        JSONObject result = null;
        Logger.logDebugObjects(TAG, "------------------feed dm begin------------------");
        String config = "";
        if (request != null) {
            config = request.optString("config");
            input = request.optString("input");
        } else {
            // A null request is processed as empty input and empty config rather than rejected.
            input = "";
        }
        Logger.logDebugObjects(TAG, StringUtils.concat("config ", config));
        Logger.logDebugObjects(TAG, StringUtils.concat("input ", input));
        // Any exception from processing or parsing is printed, and feed then returns null instead
        // of throwing.
        try {
            result = JsonUtils.parseObject(skillEngine.processRequestWithConfig(input, config).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logDebugObjects(TAG, "dm result = ", result);
        Logger.logDebugObjects(TAG, "------------------feed dm end------------------");
        return result;
    }
}
