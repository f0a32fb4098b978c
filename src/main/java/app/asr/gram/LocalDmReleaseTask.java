/*
 * Runnable that calls startLdmInit on the given manager.
 */
package app.asr.gram;

public class LocalDmReleaseTask implements Runnable {
    public final LocalDm manager;

    public LocalDmReleaseTask(LocalDm manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startLdmInit();
    }
}
