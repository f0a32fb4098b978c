/*
 * Routes oneshot callbacks to a DialogController. A "quickstart" type goes to its static
 * quick-start handler, and indexes 0 to 2 become "event.oneshot" DM calls. Index 1 also clears the
 * controller's speaking flag, and other indexes are ignored.
 */
package app.dialog.control;

import android.text.TextUtils;

import app.avatar.session.OneshotProcessor;

import org.json.JSONObject;

public class OneshotListener implements OneshotProcessor.OneshotCallback {
    public final DialogController engine;

    public OneshotListener(DialogController controller) {
        this.engine = controller;
    }

    @Override
    public void onCallback(int idx, JSONObject json) {
        String type = json.optString("type");
        if (TextUtils.equals(type, "quickstart")) {
            DialogController.invokeOneshotQuickStart(engine, idx, json);
        } else if (idx == 0) {
            engine.callDm("event.oneshot", json);
        } else if (idx == 1) {
            engine.callDm("event.oneshot", json);
            // Only index 1 clears isSpeaking after forwarding the event.
            if (engine.state.isSpeaking) {
                engine.state.isSpeaking = false;
            }
        } else if (idx == 2) {
            engine.callDm("event.oneshot", json);
        }
    }

}
