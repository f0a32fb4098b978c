/*
 * Contract shared by the wakeup builders: one word becomes an object and a list becomes an array.
 * Whether null can be returned depends on the implementation.
 */
package app.wakeup;

import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将 WakeupWord 转为 JSONObject
 */

public interface WakeupJsonBuilder {

    JSONObject toJson(WakeupWord wakeupWord);

    JSONArray toJsonArray(List<WakeupWord> wakeupWordList);
}
