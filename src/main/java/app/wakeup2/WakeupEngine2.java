/*
 * The cloud check of a wake-up: the audio waiting to be checked, the timer that gives up on the
 * check, and the listener that hears its outcome.
 */
package app.wakeup2;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class WakeupEngine2 {

    public interface WakeupEngineListener {
        void onCloudCheck(String result);

        void onError();
    }

    public WakeupEngineListener listener;
    public final List<byte[]> pendingData = new CopyOnWriteArrayList<>();
    public Timer timer;

    public WakeupEngine2(WakeupEngineListener listener) {
        this.listener = listener;
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The check failed: the waiting audio is dropped and the listener told. */
    public static void notifyError(WakeupEngine2 engine) {
        engine.pendingData.clear();
        if (engine.listener != null) {
            engine.listener.onError();
        }
    }
}
