/*
 * Runs local dialogue management for car-control requests. feed takes the request's "config" and
 * "input" strings and hands them to the car-control service. It then parses the string the service
 * returns into the JSON reply. init does nothing, so feed needs no setup first.
 */
package app.dm.local;

import com.quavador.libcomm.abslite.ILocalDMEngine;
import com.quavador.lyra.lib.condition.dm.dsk.DSKServiceCarControl;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.JsonUtils;
import app.prefs.LogTags;
import app.util.StringUtils;

public class CustomDmEngine implements ILocalDMEngine {

    public static final String TAG = LogTags.withDmsTag("ldm_LocalCustomDMEngineImpl");

    @Override
    public void init(JSONObject params) {
    }

    @Override
    public JSONObject feed(JSONObject request) {
        String input;
        Logger.logDebugObjects(TAG, "------------------feed dm begin------------------");
        String config = "";
        if (request != null) {
            config = request.optString("config");
            input = request.optString("input");
        } else {
            input = "";
        }
        Logger.logDebugObjects(TAG, StringUtils.concat("config ", config));
        Logger.logDebugObjects(TAG, StringUtils.concat("input ", input));
        // Unlike LocalDmEngine.feed, there is no try/catch here, so an exception from the service
        // call reaches the caller. A null request is fed as empty input and empty config.
        JSONObject result = JsonUtils.parseObject(DSKServiceCarControl.doDskCarControl(input, config));
        Logger.logDebugObjects(TAG, "dm result = ", result);
        Logger.logDebugObjects(TAG, "------------------feed dm end------------------");
        return result;
    }
}
