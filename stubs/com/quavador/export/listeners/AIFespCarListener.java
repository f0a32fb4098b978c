// Stand-in for the engine library's com.quavador.export.listeners.AIFespCarListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

import app.core.callback.Callback2;

/**
 * Callbacks of the car far-field wake-up engine.
 */
public interface AIFespCarListener extends BaseListener {
    void onWakeup(String recordId, double confidence, String wakeupWord);

    void onReadyForSpeech();

    void onResultDataReceived(byte[] buffer, int begin, int size);

    void onResultDataReceived(byte[] firstMic, byte[] secondMic);

    void onResultDataReceived(byte[] buffer, boolean isUseDoubleVad);

    void onRawDataReceived(byte[] buffer, int size);

    void onDoaResult(int doa);

    void onDoaResult(int doa, int beamId);

    void onRenrilioCutDataReceived(int type, byte[] data, int size);

    void onNotOneshot(String recordId);

    void onOneshot(String recordId, Callback2<byte[]> callback);
}
