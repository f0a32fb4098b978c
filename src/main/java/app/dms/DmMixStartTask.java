/*
 * Runs on start in mix mode, in this order: stops cloud DM listening when a cdm controller exists,
 * marks the current session as the last one, unpauses the local DM and feeds it a null result.
 */
package app.dms;

import app.bus2.Logger;

/**
 * 混合模式下 onstart 时执行的 DM_MIX_timer 任务。
 */
public class DmMixStartTask implements Runnable {
    public final DmsNode.MixManager state;

    public DmMixStartTask(DmsNode.MixManager state) {
        this.state = state;
    }

    @Override
    public void run() {
        final String TAG = state.dmsNode.logTag;
        Logger.logInfoObjects(TAG, "onstart run DM_MIX_timer");

        if (state.dmsNode.controller.cdmDm != null) {
            state.dmsNode.controller.cdmDm.stopListening();
        }
        state.lastSessionId = state.sessionId;
        state.dmsNode.controller.ldmDm.setPaused(false);
        state.dmsNode.controller.ldmDm.onResult(null);

        Logger.logInfoObjects(TAG, "onstart run DM_MIX_timer", "end");
    }
}
