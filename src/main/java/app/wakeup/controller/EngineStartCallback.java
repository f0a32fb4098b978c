/*
 * Init callback that starts the controller's kernel only when initialization succeeded and the
 * controller is already marked started. In every other case it only logs, so the kernel stays
 * stopped.
 */
package app.wakeup.controller;

import app.bus2.Logger;
import app.core.voice.wakeup.controller.WakeupController;
import app.wakeup.impl.WakeupEngineWrapper;

public class EngineStartCallback implements WakeupEngineWrapper.InitCallback{
    public final WakeupController engine;

    public EngineStartCallback(WakeupController engine) {
        this.engine = engine;
    }

    @Override
    public void onInitResult(boolean success) {
        Logger.logInfoObjects(WakeupController.TAG, "oninit success: " + success
                + " started: " + WakeupController.isStarted(engine));
        if (WakeupController.isStarted(engine) && success) {
            WakeupController.getKernel(engine).start();
        }
    }
}
