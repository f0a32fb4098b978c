/*
 * Runnable whose only job is to call the controller's runDeferredTask for its owner.
 */
package app.vad.local;

public class DeferredTask implements Runnable {
    public final VadController owner;

    public DeferredTask(VadController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        VadController.runDeferredTask(owner);
    }
}
