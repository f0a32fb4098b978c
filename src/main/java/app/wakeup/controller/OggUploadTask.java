/*
 * Runnable that merges the PCM cached in the node's wakeup queue into one array, empties the
 * queue, clears the recording and sending flags, marks the beamforming queue ready, and uploads
 * the audio with the last wakeup result. When the word manager's mode is 0 and upload is disabled
 * in the config, the same PCM is uploaded a second time with the flag false.
 */
package app.wakeup.controller;

import app.bus2.Logger;
import app.util2.ByteUtils;

public class OggUploadTask implements Runnable {
    public final LocalWakeupNode manager;

    public OggUploadTask(LocalWakeupNode manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The byte count is read before merging, and mergeRange then spans indices 0 to length -
        // 1, so a count of 1600 merges bytes 0 through 1599.
        int length = LocalWakeupNode.getWakeupPcmQueue(manager).cachedBytes;
        byte[] pcm = ByteUtils.mergeRange(LocalWakeupNode.WakeupPcmQueue.getPackets(LocalWakeupNode.getWakeupPcmQueue(manager)), length, 0, length - 1);

        // The queue is cleared only after pcm has been built from its packets; clearing first
        // would leave nothing to merge.
        LocalWakeupNode.WakeupPcmQueue.clearQueue(LocalWakeupNode.getWakeupPcmQueue(manager),0);
        LocalWakeupNode.getConfig(manager).setHasPreWkp(false);
        LocalWakeupNode.getConfig(manager).setRealWakeup(false);
        LocalWakeupNode.getBeamformingQueue(manager).setReady(true);

        // This upload with true always runs; the second upload below depends on mode and the
        // upload flag.
        LocalWakeupNode.uploadWakeupData(manager, LocalWakeupNode.getLastWakeupResult(manager), pcm, true);

        // 自定义唤醒词，多上传一份mic音频
        if (LocalWakeupNode.getWordManager(manager).mHw == 0 && !LocalWakeupNode.getConfig(manager).isNrEnable()) {
            Logger.logDebugObjects(LocalWakeupNode.TAG, "upload mic wkp ogg data");
            LocalWakeupNode.uploadWakeupData(manager, LocalWakeupNode.getLastWakeupResult(manager), pcm, false);
        }
    }
}
