/*
 * Turns a list of wakeup intents into a JSON array of {key, value} entries, where key is the
 * intent type name. Each UPDATE_COMMAND or UPDATE_SHORTCUT intent becomes two entries: a remove
 * for the same word, then an add. A JSONException stops the loop, and the entries built so far are
 * returned.
 */
package app.wakeup;

import com.quavador.dui.dds.agent.wakeup.word.WakeupType;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWordIntent;
import com.quavador.dui.manager.AIJavaException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeupIntentSerializer {

    /**
     * intents must be non-null. The method changes update intents in place.
     */
    public static JSONArray intentsToJson(List<WakeupWordIntent> intents) {
        JSONArray jsonArray = new JSONArray();

        try {

            for (WakeupWordIntent intent : intents) {

                if (intent.type == WakeupType.UPDATE_COMMAND) {
                    JSONObject jsonObject = new JSONObject();
                    WakeupWordIntent removeIntent = new WakeupWordIntent(WakeupType.REMOVE_COMMAND).setWord(intent.word);
                    jsonObject.put("key", removeIntent.type.name());
                    JSONObject value = removeIntent.toJson();
                    JSONArray valueArr = new JSONArray();
                    valueArr.put(value);
                    jsonObject.put("value", valueArr);
                    jsonArray.put(jsonObject);

                    // Rewriting the type lets the shared code below write the add entry. The
                    // caller's intent keeps ADD_COMMAND after the call. For example,
                    // UPDATE_COMMAND for word w gives [{key:"REMOVE_COMMAND", value:[…]},
                    // {key:"ADD_COMMAND", value:[…]}].
                    intent.type = WakeupType.ADD_COMMAND;
                }

                if (intent.type == WakeupType.UPDATE_SHORTCUT) {
                    JSONObject jsonObject = new JSONObject();
                    WakeupWordIntent removeIntent = new WakeupWordIntent(WakeupType.REMOVE_SHORTCUT).setWord(intent.word);
                    jsonObject.put("key", removeIntent.type.name());
                    JSONObject value = removeIntent.toJson();
                    JSONArray valueArr = new JSONArray();
                    valueArr.put(value);
                    jsonObject.put("value", valueArr);
                    jsonArray.put(jsonObject);

                    intent.type = WakeupType.ADD_SHORTCUT;
                }

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("key", intent.type.name());
                JSONObject value = intent.toJson();
                if (intent.type == WakeupType.UPDATE_MINOR) {
                    // UPDATE_MINOR 的 value 不包装为数组
                    jsonObject.put("value", value);
                } else {
                    // Every type except UPDATE_MINOR is wrapped in a one-element array.
                    JSONArray valueArr = new JSONArray();
                    valueArr.put(value);

                    jsonObject.put("value", valueArr);
                }
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

        return jsonArray;
    }
}
