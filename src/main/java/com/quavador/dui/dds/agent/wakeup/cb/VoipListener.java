/*
 * Receives the VoIP-processed PCM frames published as local_voip.pcm.
 */
package com.quavador.dui.dds.agent.wakeup.cb;

public interface VoipListener {
    void onVoip(byte[] pcm);
}
