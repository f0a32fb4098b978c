/*
 * A WakeupJsonBuilder that outputs nothing: every word becomes a new empty object and the list
 * form returns null. It is used for wakeup types the factory does not map, so callers must handle
 * a null array.
 */
package app.wakeup;

import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyWakeupJsonBuilder implements WakeupJsonBuilder {

    public static EmptyWakeupJsonBuilder empty() {
        return new EmptyWakeupJsonBuilder();
    }

    @Override
    public JSONObject toJson(WakeupWord wakeupWord) {
        return new JSONObject();
    }

    @Override
    public JSONArray toJsonArray(List<WakeupWord> wakeupWordList) {
        return null;
    }
}
