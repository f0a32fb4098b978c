// Stands in for the engine library's com.quavador.export.listeners.AITTSListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AITTSListener {
    void onInit(int status);

    void onSynthesizeStart(String utteranceId);

    /**
     * An empty array ends the utterance.
     */
    void onSynthesizeDataArrived(String utteranceId, byte[] audio);

    void onSynthesizeFinish(String utteranceId);

    void onCompletion(String utteranceId);

    void onError(String utteranceId, AIError error);

    void onTimestampReceived(byte[] timestamps, int len);

    void onPhonemesDataArrived(String utteranceId, String phonemes);

    void onProgress(int currentTextLength, int totalTextLength, boolean isRefTextTTSFinished);

    void onReady(String utteranceId);
}
