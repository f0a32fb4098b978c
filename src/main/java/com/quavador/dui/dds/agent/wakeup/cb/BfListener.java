/*
 * Receives the beamformed (echo-cancelled) PCM frames published as local_aec.pcm.
 */
package com.quavador.dui.dds.agent.wakeup.cb;

public interface BfListener {
    void onBeamforming(byte[] pcm);
}
