/*
 * Wake-up thresholds the signal kernel reports in its config text (the text carrying "thresh2"),
 * kept as the JSON object parsed from it.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class Thresh2WakeupConfig {
    public JSONObject values = new JSONObject();

    public void parse(String text) {
        try {
            values = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
