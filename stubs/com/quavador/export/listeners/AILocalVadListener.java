// Stand-in for the engine library's com.quavador.export.listeners.AILocalVadListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.lite.BaseListener;

/**
 * Callbacks of the local VAD engine.
 */
public interface AILocalVadListener extends BaseListener {
    void onVadStart(String recordId);

    void onVadEnd(String recordId);

    void onBufferReceived(byte[] buffer);

    void onRmsChanged(float rmsdB);

    void onReadyForSpeech();

    void onResults(String result);

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int index, int size);
}
