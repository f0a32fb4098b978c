/*
 * Runs a delayed callback only if the bus timer map still marks timerId as true. A false or absent
 * entry skips the callback. The entry is removed in finally whatever happens, so each scheduled
 * run fires at most once.
 */
package app.bus2;

import com.quavador.dui.manager.AIJavaException;

public class TimerTask2 implements Runnable{
    public final BusManager bus;
    public final long timerId;
    public final Runnable callback;

    public TimerTask2(BusManager cls, long timerId, Runnable callback) {
        this.bus = cls;
        this.timerId = timerId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Boolean isRunning = bus.timers.get(timerId);
            if (isRunning != null && isRunning) {
                Logger.logDebugObjects(BusLog.TAG, "timer id = ", timerId, " running...");
                callback.run();
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        } finally {
            bus.timers.remove(timerId);
        }

    }
}
