// Stand-in for the engine library's com.quavador.export.listeners.AILocalDortadorListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

/**
 * Callbacks of the gender/age/emotion engine; onResults carries
 * {"gender":{"gender":..},"age":{"age":..},"emotion":{"emotion":..}}.
 */
public interface AILocalDortadorListener extends BaseListener {
    void onResults(AIResult result);

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onReadyForSpeech();

    void onRmsChanged(float rmsdB);

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size);
}
