/*
 * Runnable that, when run, passes its stored worker to the static
 * LocalRecorderNode.triggerRecordLoop.
 */
package app.audio;

public class RecordLoopTask implements Runnable {
    public final LocalRecorderNode worker;

    public RecordLoopTask(LocalRecorderNode worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        LocalRecorderNode.startRecordLoop(worker);
    }
}
