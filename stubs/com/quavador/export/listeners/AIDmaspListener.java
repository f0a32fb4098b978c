// Stand-in for the engine library's com.quavador.export.listeners.AIDmaspListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

/**
 * Callbacks of the multi-channel (dmasp) wake-up engine.
 */
public interface AIDmaspListener extends BaseListener {
    void onWakeup(String recordId, double confidence, String wakeupWord);

    void onReadyForSpeech();

    void onResultDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size, int index);

    void onRawDataReceived(byte[] buffer, int size);

    void onRenrilioCutDataReceived(int type, byte[] data, int size);

    void onDoaResult(int channel, int doa);
}
