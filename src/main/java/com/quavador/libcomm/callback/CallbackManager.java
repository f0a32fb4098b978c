/*
 * Process-wide holder of the callbacks the app registers through the SDK and the engines read:
 * the split-channel audio callback.
 */
package com.quavador.libcomm.callback;

public class CallbackManager {
    public static final CallbackManager instance = new CallbackManager();

    private volatile OnSplitChannelAudioCallback onSplitChannelAudioCallback;

    public OnSplitChannelAudioCallback getOnSplitChannelAudioCallback() {
        return onSplitChannelAudioCallback;
    }

    public void setOnSplitChannelAudioCallback(OnSplitChannelAudioCallback callback) {
        this.onSplitChannelAudioCallback = callback;
    }
}
