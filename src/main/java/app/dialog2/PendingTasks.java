/*
 * Keeps JSON objects keyed by TTS id in a concurrent map, together with a flag recording that TTS
 * was stopped by a skill ending. Entries are stored with put and read back by the same id through
 * get; a miss is logged and returns null. clear empties the map and, unless told otherwise, also
 * resets the flag.
 */
package app.dialog2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class PendingTasks {
    public static final String tag = LogTags.withProcessorTag("PendingTasks");

    public Map<String, JSONObject> pendingTasks = new ConcurrentHashMap<>();
    public boolean isStopTtsByEndSkill = false;

    public void clear() {
        clear(true);
    }

    public boolean isStopTtsByEndSkill() {
        return isStopTtsByEndSkill;
    }

    /**
     * Passing false empties the map but leaves the stop flag as it was.
     */
    public void clear(boolean clearIsStopTtsByEndSkill) {
        Logger.d(tag, "PendingTasks clear clearIsStopTtsByEndSkill =", clearIsStopTtsByEndSkill);

        pendingTasks.clear();

        if (clearIsStopTtsByEndSkill) {
            isStopTtsByEndSkill = false;
        }
    }

    public void setStopTtsByEndSkill(boolean stop) {
        isStopTtsByEndSkill = stop;
    }

    /**
     * Neither argument may be null: pendingObj is logged through toString first, and
     * ConcurrentHashMap rejects null keys and values.
     */
    public void put(String ttsId, JSONObject pendingObj) {
        Logger.d(tag, "put ttsId = ", ttsId, ", pendingObj = ", pendingObj.toString());
        pendingTasks.put(ttsId, pendingObj);
    }

    public JSONObject get(String ttsId) {
        Logger.d(tag, "get ttsId = ", ttsId);

        JSONObject result = null;

        result = pendingTasks.get(ttsId);
        if (result != null) {
            Logger.d(tag, "get result = ", result.toString());
        } else {
            Logger.f(tag, "get result is null");
        }

        return result;
    }
}
