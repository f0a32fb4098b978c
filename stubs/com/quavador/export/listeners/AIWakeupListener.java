// Stand-in for the engine library's com.quavador.export.listeners.AIWakeupListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

import app.core.common.callback.Callback2;

/**
 * Callbacks of the single-channel wake-up engine.
 */
public interface AIWakeupListener extends BaseListener {
    void onWakeup(String recordId, double confidence, String wakeupWord);

    void onPreWakeup(String preWakeupWord, double confidence, String fullPreWakeupJsonString);

    void onReadyForSpeech();

    void onNotOneshot(String recordId);

    void onOneshot(String recordId, Callback2<byte[]> callback);

    void onResultDataReceived(byte[] data, int size);

    void onResultDataReceived(byte[] data, int size, int status);

    void onRenrilioCutDataReceived(int type, byte[] data, int size);

    void onRawDataReceived(byte[] buffer, int size);

    void onRawWakeupDataReceived(byte[] buffer, int size);
}
