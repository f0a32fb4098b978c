/*
 * When it fires, it stops the engine's timer. It then calls the engine's error notification only
 * if the engine still has pending data; with nothing pending, it only logs.
 */
package app.wakeup2;

import com.quavador.common.Log;

import java.util.TimerTask;

// Runs when the cloud check has not answered in time.
public final class CloudCheckTask extends TimerTask {
    public WakeupEngine2 engine;

    public CloudCheckTask(WakeupEngine2 engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        Log.d("WakeupCloudCheck", "timeout");
        this.engine.stopTimer();
        if (this.engine.pendingData.size() > 0){
            WakeupEngine2.notifyError(this.engine);
            return;
        }
        Log.d("WakeupCloudCheck", "timeout but no error");
    }
}
