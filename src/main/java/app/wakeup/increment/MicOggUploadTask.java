/*
 * Runnable that merges all PCM queued in the increment node into one array, clears the queue,
 * turns off the recording and sending flags, and publishes the audio with the last result. In mode
 * 0 with upload disabled, it publishes the same PCM a second time with the flag false. Unlike
 * OggUploadTask, it does not touch a beamforming queue.
 */
package app.wakeup.increment;

import app.bus2.Logger;
import app.util2.ByteUtils;

public class MicOggUploadTask implements Runnable {
    public final IncrementWakeupNode manager;

    public MicOggUploadTask(IncrementWakeupNode manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // queuedBytes is read before the snapshot, and mergeRange covers indices 0 to length - 1
        // of the snapshot.
        int length = IncrementWakeupNode.getPcmQueue(manager).queuedBytes;
        byte[] pcm = ByteUtils.mergeRange(IncrementWakeupNode.WakeupPcmQueue.snapshot(IncrementWakeupNode.getPcmQueue(manager)), length, 0, length - 1);

        // Cleared only after the snapshot has been merged into pcm.
        IncrementWakeupNode.WakeupPcmQueue.clearQueueOf(IncrementWakeupNode.getPcmQueue(manager),0);
        IncrementWakeupNode.getConfig(manager).setHasPreWkp(false);
        IncrementWakeupNode.getConfig(manager).setRealWakeup(false);

        // The publish with true always happens; the second publish depends on mode and the upload
        // flag.
        IncrementWakeupNode.publishWakeup(manager, IncrementWakeupNode.getLastResult(manager), pcm, true);

        // 自定义唤醒词，多上传一份mic音频
        if (IncrementWakeupNode.getEngine(manager).mHw == 0 && !IncrementWakeupNode.getConfig(manager).isNrEnable()) {
            Logger.logDebugObjects(IncrementWakeupNode.NODE_NAME, "upload mic wkp ogg data");

            IncrementWakeupNode.publishWakeup(manager, IncrementWakeupNode.getLastResult(manager), pcm, false);
        }
    }
}
