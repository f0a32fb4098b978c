/*
 * Runnable that holds one manager and one WakeupResult and passes both to
 * IncrementWakeupNode.notifyResult when it is run, so the notification can be handed to an
 * executor.
 */
package app.wakeup.increment;

import com.quavador.dds.libwakeup.bean.WakeupResult;

public class ResultSaveTask implements Runnable{
    public final IncrementWakeupNode manager;
    public final WakeupResult result;

    public ResultSaveTask(IncrementWakeupNode manager, WakeupResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        IncrementWakeupNode.notifyResult(manager, result);
    }
}
