/*
 * Timer task that forgets the oneshot handler's pending oneshot by setting pendingOneshot to null.
 */
package app.avatar.session;

public class ClearLastApiTask implements Runnable {
    public final OneshotProcessor.OneshotTaskHandler taskHandler;

    public ClearLastApiTask(OneshotProcessor.OneshotTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    @Override
    public void run() {
        this.taskHandler.pendingOneshot = null;
    }
}
