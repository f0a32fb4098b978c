/*
 * Receives the multi-mic wake-up engines' output split per channel: channel index and its PCM.
 */
package com.quavador.libcomm.callback;

public interface OnSplitChannelAudioCallback {
    void onSplitChannelAudio(int channel, byte[] pcm);
}
