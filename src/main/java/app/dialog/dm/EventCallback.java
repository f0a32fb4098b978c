/*
 * Routes oneshot callbacks to the DialogHandler. A "quickstart" type takes priority over the frame
 * value. Frames 0 and 2 send the event.oneshot task event, frame 1 sends avatar.silence first, and
 * any other frame is ignored. data must be non-null.
 */
package app.dialog.dm;

import app.core.dialog.processor.dm.DialogHandler;
import android.text.TextUtils;

import app.avatar.session.OneshotProcessor;

import org.json.JSONObject;

public class EventCallback implements OneshotProcessor.OneshotCallback {
    public final DialogHandler dialogHandler;

    public EventCallback(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void onCallback(int frame, JSONObject data) {
        if (TextUtils.equals(data.optString("type"), "quickstart")) {
            dialogHandler.doOneshotQuickStart(frame, data);
            return;
        }
        if (frame == 0) {
            dialogHandler.sendTaskEvent("event.oneshot", data);
        } else if (frame == 1) {
            dialogHandler.notifyEvent("avatar.silence");
            dialogHandler.sendTaskEvent("event.oneshot", data);
        } else if (frame == 2) {
            dialogHandler.sendTaskEvent("event.oneshot", data);
        }

    }
}
