// Stand-in for the engine library's com.quavador.export.listeners.AIASRListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

/**
 * Callbacks of the recognition engines. onResults carries the result JSON as the AIResult's text.
 */
public interface AIASRListener extends BaseListener {
    void onReadyForSpeech();

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onRmsChanged(float rmsdB);

    void onResults(AIResult result);

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int offset, int size);

    void onNotOneShot();
}
