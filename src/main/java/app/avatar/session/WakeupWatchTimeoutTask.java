/*
 * Armed by WakeupHandler.watchWkupCallback. When no client reply arrives in time, it forwards the
 * published wakeup result, including the dialog_state and watchId added there, to onDmEvent.
 */
package app.avatar.session;

import android.text.TextUtils;

import org.json.JSONObject;

import static app.bus2.Logger.logInfoObjects;
import static app.bus2.Logger.logWarnObjects;

/**
 * 等待唤醒结果操作超时后，使用默认唤醒结果
 */
public class WakeupWatchTimeoutTask implements Runnable {
    public final DialogHandler.WakeupHandler wakeupHandler;
    public final JSONObject wkupObj;

    public WakeupWatchTimeoutTask(DialogHandler.WakeupHandler wakeupHandler, JSONObject result) {
        this.wakeupHandler = wakeupHandler;
        this.wkupObj = result;
    }

    @Override
    public void run() {
        // Empty covers both the initial "" and the null set after a reply or an earlier timeout
        // has used the result.
        if (TextUtils.isEmpty(wakeupHandler.mWatchId)) {
            logWarnObjects(wakeupHandler.dialogHandler.tag, "already parse wkupret, ignore in watch timer, return...");
            return;
        }
        logInfoObjects(wakeupHandler.dialogHandler.tag, "no wkupret operation, use default wkupret...");
        // Clearing makes a late client reply with this watchId fail the match in
        // handleWakeupOperation.
        wakeupHandler.mWatchId = null;
        wakeupHandler.dialogHandler.onDmEvent(wkupObj.toString());
    }
}
