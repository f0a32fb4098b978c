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
        final String TAG = DmsNode.getLogTag(state.dmsNode);
        Logger.logInfoObjects(TAG, "onstart run DM_MIX_timer");

        if (DmsNode.Controller.hasCdm(DmsNode.getController(state.dmsNode))) {
            DmsNode.getController(state.dmsNode).cdmDm.stopListening();
        }
        state.lastSessionId = state.sessionId;
        DmsNode.getController(state.dmsNode).ldmDm.setPaused(false);
        DmsNode.getController(state.dmsNode).ldmDm.onResult(null);

        Logger.logInfoObjects(TAG, "onstart run DM_MIX_timer", "end");
    }
}
