/*
 * The start flag is set before the record loop is triggered, so a PendingStopTask that runs
 * afterwards sees it and stops the recorder.
 */
package app.audio;

/**
 * Marks the recorder as started and triggers its record loop.
 */
public class AudioFocusStartTask implements Runnable {

    public final LocalRecorderNode controller;

    public AudioFocusStartTask(LocalRecorderNode controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        LocalRecorderNode.setStartCalled(controller, true);
        LocalRecorderNode.startRecordLoop(controller);
    }
}
