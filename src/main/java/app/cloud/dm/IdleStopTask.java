/*
 * Runnable that puts the engine into idle: it marks the state idle, clears the ASR-running flag,
 * and closes the bridge socket through closeWss.
 */
package app.cloud.dm;

import app.bus2.Logger;

public class IdleStopTask implements Runnable {
    public final CloudDmEngine engine;

    public IdleStopTask(CloudDmEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        Logger.logDebugObjects(engine.TAG
                , "onStop idle...");
        engine.state.setIdle();
        engine.asrRunning = false;
        engine.bridge.closeWss();
    }
}
