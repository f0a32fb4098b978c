/*
 * Publishes each PCM buffer from the VoIP engine to the local VoIP PCM topic on the owning
 * VoipNode's bus.
 */
package app.voip;

import com.quavador.libcomm.abslite.IVoipEngine;
import com.quavador.libcomm.business.topic.PcmTopicUtil;

/**
 * Publishes VoIP PCM audio on the node's bus.
 * Single responsibility: VoIP data forwarding.
 */
public class VoipDataListener implements IVoipEngine.VoipListener {

    public final VoipNode node;

    public VoipDataListener(VoipNode voipNode) {
        node = voipNode;
    }

    @Override
    public void onVoipBufferReceived(byte[] data) {
        // After onExit clears the node's bus, buffers are dropped instead of published.
        if (VoipNode.getVoipBus(node) != null) {
            PcmTopicUtil.publishLocalVoipPcm(VoipNode.getVoipBusAlt(node), data);
        }
    }
}
