/*
 * Runnable that, when run, passes its stored worker to the static
 * LocalRecorderNode.triggerRecordLoop.
 */
package app.audio;

public class RecordLoopRunnable implements Runnable {
    public final LocalRecorderNode worker;

    public RecordLoopRunnable(LocalRecorderNode worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        LocalRecorderNode.startRecordLoop(worker);
    }
}
