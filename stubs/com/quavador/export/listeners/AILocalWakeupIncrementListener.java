// Stand-in for the engine library's com.quavador.export.listeners.AILocalWakeupIncrementListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIResult;
import com.quavador.export.SpeechEnergy;
import com.quavador.lite.BaseListener;

/**
 * Callbacks of the increment (scene hot-word) wake-up engine; onResults carries
 * {rec, conf, post:{sem:{origin, synonyms}}}.
 */
public interface AILocalWakeupIncrementListener extends BaseListener, SpeechEnergy.SpeechListener {
    void onResults(AIResult result);

    void onGramResults(String results);

    void onSetScene(int status);

    void onDoa(int beamNum);

    void onNotOneShot();

    void onReadyForSpeech();

    void onResultDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int index, int size);

    void onRawDataReceived(byte[] buffer, int size);
}
