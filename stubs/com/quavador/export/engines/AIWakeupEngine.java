// Stand-in for the engine library's com.quavador.export.engines.AIWakeupEngine (vendor SDK, not
// available): wakes on the fed audio's energy (see com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AIWakeupConfig;
import com.quavador.export.intent.AIWakeupIntent;
import com.quavador.export.listeners.AIWakeupListener;

/**
 * Single-channel wake-up. Words come from the start intent (or setWakeupWords); every fed chunk
 * goes back out as result data, and an utterance that matches a word reports onWakeup.
 */
public class AIWakeupEngine extends SpeechEnergy.Spotter {
    private AIWakeupListener listener;

    private AIWakeupEngine() {
        super("AIWakeupEngine");
    }

    public static AIWakeupEngine createInstance() {
        return new AIWakeupEngine();
    }

    public void init(AIWakeupConfig config, final AIWakeupListener listener) {
        this.listener = listener;
        post(() -> listener.onInit(0));
    }

    public void setWakeupWords(String[] words, float[] thresholds, int[] majors) {
        setWords(words, thresholds);
    }

    public void start(AIWakeupIntent intent) {
        setWords(intent.getWakeupWords(), intent.getThreshold());
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    public void feedData(byte[] data, int size) {
        process(data, size);
    }

    public void stop() {
        end();
    }

    public void destroy() {
        shutdown();
    }

    @Override
    protected void onAudio(byte[] input, byte[] mono, float db) {
        listener.onResultDataReceived(mono, mono.length);
    }

    @Override
    protected void onWord(int index, double confidence) {
        listener.onWakeup(SpeechEnergy.newRecordId(), confidence, words[index]);
    }
}
