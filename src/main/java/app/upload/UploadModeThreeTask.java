/*
 * Runnable that asks the LocalUploadNode's uploader to upload immediately with code 3, the monitor
 * channel in WakeupUploader.
 */
package app.upload;

/**
 * 实时上传
 */
public class UploadModeThreeTask implements Runnable {
    private final LocalUploadNode proxy;

    public UploadModeThreeTask(LocalUploadNode proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        LocalUploadNode.getUploader(proxy).startUploadNow(3);
    }
}
