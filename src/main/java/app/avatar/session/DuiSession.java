/*
 * Holds the per-connection dialogue state (session and request IDs, connection, auth, recording
 * and speaking flags, and the last text, intent and skill) together with a map of EventHandlers.
 * bindHandlers points each mapped handler back at this session, so handler helpers such as
 * addSessionId can read the current sessionId. The lifecycle and event callbacks do nothing here,
 * and handleMessage returns null.
 */
package app.avatar.session;

import com.quavador.dui.BusClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.bus2.Logger;
import app.prefs.LogTags;

public class DuiSession  {

    public String sessionId;

    public String requestId;

    public BusClient busClient;

    public boolean connected;

    public boolean authorized;

    public boolean recording;

    public boolean speaking;

    public String lastText;

    public String lastIntent;

    public String lastSkill;

    public String dmsModule = LogTags.withProcessorTag("dms");

    public Map<String, EventHandler> handlers = new HashMap<>();

    public DuiSession(BusClient busClient) {
        this.busClient = busClient;
    }

    /**
     * Only handlers already in the map at call time get bound. A handler added afterwards keeps a
     * null session until this runs again. Null map values are skipped.
     */
    public void bindHandlers() {
        Iterator<String> iterator = handlers.keySet().iterator();
        while(iterator.hasNext()) {
            String type = iterator.next();
            EventHandler handler = handlers.get(type);
            if (handler != null)
               handler.setSession(this);
        }
    }

    /**
     * Clears only the two IDs. The flags and the last text, intent and skill keep their values.
     */
    public void reset() {
        Logger.logDebugObjects(dmsModule, "reset...");
        this.sessionId = null;
        this.requestId = null;
    }

    public void handleEvent(JSONObject event) {

    }

    public JSONObject handleMessage(String topic, JSONObject message) {
        return null;
    }

    public void onStart() {}

    public void onStop(){}

    public void onActiveChanged(boolean active) {

    }

    public void onCancel() {

    }
}
