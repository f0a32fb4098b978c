/*
 * Fallback armed by TaskHandler.watchTaskCallback. If no client task operation arrives before the
 * timeout, it resumes the task chain from the step after watchType, using the task exactly as it
 * was published.
 */
package app.avatar.session;

import android.text.TextUtils;

import org.json.JSONObject;

import static app.bus2.Logger.logInfoObjects;
import static app.bus2.Logger.logWarnObjects;

public class TaskWatchTimeoutTask implements Runnable {
    public final DialogHandler.TaskHandler handler;
    public final JSONObject taskObj;
    public final String watchType;

    public TaskWatchTimeoutTask(DialogHandler.TaskHandler handler, JSONObject task, String type) {
        this.handler = handler;
        this.taskObj = task;
        this.watchType = type;
    }

    @Override
    public void run() {
        // An empty watchId means no task watch is outstanding, so nothing is resumed.
        if (TextUtils.isEmpty(handler.watchId)) {
            logWarnObjects(handler.dialogHandler.tag,
                    "mWatchId =", handler.watchId, ",but already parse task, ignore in watch timer, return...");
            return;
        }
        logInfoObjects(handler.dialogHandler.tag,
                "mWatchId =", handler.watchId, ",no task operation, use default task...");

        // Resumes with the published object, which still carries the watchId and watchType fields
        // added when it was published.
        handler.dispatchTask(taskObj, watchType);
    }
}
