/*
 * Runnable used as a bus timer task; when it fires, it fetches the node's current uploader through
 * getUploader and calls startUploadNow(2) on it.
 */
package app.upload;

/**
 * Timer task that triggers an immediate upload on the node's uploader.
 */

public class WakeupDelayTask implements Runnable {

    public final LocalUploadNode localUploadNode;

    public WakeupDelayTask(LocalUploadNode localUploadNode) {
        this.localUploadNode = localUploadNode;
    }

    @Override
    public void run() {
        LocalUploadNode.getUploader(localUploadNode).startUploadNow(2);
    }
}
