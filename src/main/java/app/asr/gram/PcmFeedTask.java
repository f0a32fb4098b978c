/*
 * Runnable that feeds one PCM chunk into the owner. It updates the owner's states on the end
 * marker, appends the data, publishes it on the bus tagged "ldm", and keeps non-empty chunks in
 * the owner's audio list.
 */
package app.asr.gram;

import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.LanveVelTopicUtil;

import java.util.Arrays;

public class PcmFeedTask implements Runnable {
    public final LocalDm owner;
    public final byte[] pcm;
    public PcmFeedTask(LocalDm _owner, byte[] _pcm) {
        owner = _owner;
        pcm = _pcm;
    }

    @Override
    public void run() {
        if (pcm == null) {
            Logger.logFatalObjects(owner.TAG, "nil pcm!");
            return;
        }
        // The comparison is by content, so any array equal to LocalDm.EMPTY_BYTES moves both
        // states to wait before it is appended.
        if (Arrays.equals(pcm, LocalDm.EMPTY_BYTES)) {
            owner.setAsrState("wait");
            owner.setLdmState("wait");
        }
        owner.appendPcm(pcm);
        Logger.logDebugObjects(owner.TAG, "asr feed", pcm.length+"");

        LanveVelTopicUtil.publishLanveVelPcm(owner.getNluBusClient(), pcm, "ldm");

        try {
            // Zero-length chunks are still appended and published but are kept out of the chunk
            // list.
            if (pcm.length > 0) {
                owner.getAudioChunks().add(pcm);
            }
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }
}
