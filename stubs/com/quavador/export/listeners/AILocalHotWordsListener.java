// Stand-in for the engine library's com.quavador.export.listeners.AILocalHotWordsListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.lite.BaseListener;

/**
 * Callbacks of the hot-word (global word) engine; onResults carries {rec, conf}.
 */
public interface AILocalHotWordsListener extends BaseListener, SpeechEnergy.SpeechListener {
    void onResults(AIResult result);

    void onDoa(int beamNum);

    void onNotOneShot();

    void onReadyForSpeech();

    void onResultDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int index, int size);

    void onRawDataReceived(byte[] buffer, int size);
}
