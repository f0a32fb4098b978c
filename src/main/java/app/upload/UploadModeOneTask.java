/*
 * Runnable that asks the LocalUploadNode's uploader to upload immediately with code 1, the
 * true-wakeup channel in WakeupUploader.
 */
package app.upload;

/**
 * 只上传唤醒音频
 *
 */
public class UploadModeOneTask implements Runnable {
    private final LocalUploadNode proxy;

    public UploadModeOneTask(LocalUploadNode proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        LocalUploadNode.getUploader(proxy).startUploadNow(1);
    }
}
