// Stands in for the engine library's com.quavador.export.listeners.AILocalTTSListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AILocalTTSListener {
    void onInit(int status);

    void onError(String utteranceId, AIError error);

    /**
     * An empty array ends the utterance.
     */
    void onSynthesizeDataArrived(String utteranceId, byte[] audio);

    void onSpeechStart(String utteranceId);

    void onSpeechProgress(int current, int total, boolean isRefTextTTSFinished);

    void onSpeechFinish(String utteranceId);

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeFinish(String utteranceId);

    void onTimestampReceived(byte[] timestamps, int len);
}
