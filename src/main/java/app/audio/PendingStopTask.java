/*
 * Paired with AudioFocusStartTask: it stops only when the start flag is set and clears the flag
 * afterwards, so repeated runs after one start stop only once.
 */
package app.audio;

/**
 * Stops the recorder if it was started and clears the started flag.
 */
public class PendingStopTask implements Runnable {

    public final LocalRecorderNode controller;

    public PendingStopTask(LocalRecorderNode controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (LocalRecorderNode.isStartCalled(controller)) {
            LocalRecorderNode.requestStop(controller);
            LocalRecorderNode.setStartCalled(controller, false);
        }
    }
}
