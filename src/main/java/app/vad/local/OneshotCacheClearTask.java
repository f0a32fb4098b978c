/*
 * Runnable that marks the controller's oneshot queue inactive, so its cached oneshot data is
 * ignored, and logs that.
 */
package app.vad.local;

import app.bus2.Logger;

public class OneshotCacheClearTask implements Runnable {
    public final VadController owner;

    public OneshotCacheClearTask(VadController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        VadController.getOneshotQueue(owner).setActive(false);
        Logger.logDebugObjects(VadController.TAG, "ignore cached oneshot data");
    }
}
