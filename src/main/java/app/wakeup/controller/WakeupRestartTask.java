/*
 * Runnable that resets the node's engine and then sets the node's DOA-queried flag to true, in
 * that order.
 */
package app.wakeup.controller;

public class WakeupRestartTask implements Runnable {
    public final LocalWakeupNode manager;

    public WakeupRestartTask(LocalWakeupNode manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        LocalWakeupNode.getEngine(manager).reset();
        LocalWakeupNode.setDoaQueried(manager, true);
    }


}
