/*
 * Scheduled 100 ms after a minor wakeup arrives without VAD begin. If speech still has not begun
 * and the held result is unused, it takes that result, copies it, and sends it through the wakeup
 * watch or straight to onDmEvent.
 */
package app.avatar.session;

import app.prefs.JsonUtils;

import org.json.JSONObject;

import static app.bus2.Logger.logDebugObjects;

/**
 * 小唤醒后定时未收到 vad begin 时，启动唤醒回合
 */
public class MinorWakeupTask implements Runnable {
    public final DialogHandler.WakeupHandler handler;

    public MinorWakeupTask(DialogHandler.WakeupHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        DialogHandler dh = handler.dialogHandler;
        // Speech has started, so onAsrResult decides on the held wakeup instead.
        if (dh.vadBegin) {
            return;
        }
        JSONObject tempResult = handler.minorWakeupObj;
        if (tempResult == null) {
            return;
        }
        // Cleared before use, so onAsrResult and checkWakeupOperation cannot fire the same minor
        // wakeup again.
        handler.minorWakeupObj = null;
        logDebugObjects(dh.tag, "minor wakeup because isVadBegin false");
        JSONObject resultObj = JsonUtils.copyJson(tempResult);
        if (resultObj == null) {
            return;
        }
        if (dh.wakeupHandler.watchWkupCallback(resultObj)) {
            return;
        }
        dh.onDmEvent(resultObj.toString());
    }
}
