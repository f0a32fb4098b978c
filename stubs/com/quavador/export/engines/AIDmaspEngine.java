// Stand-in for the engine library's com.quavador.export.engines.AIDmaspEngine (vendor SDK, not
// available): wakes on the energy of the first of the fed channels (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AIDmaspConfig;
import com.quavador.export.intent.AIDmaspIntent;
import com.quavador.export.listeners.AIDmaspListener;


/**
 * Multi-channel wake-up, one shared instance. Input has dmaspChannelCount interleaved channels; the
 * first channel goes back out as the processed (result) audio and the input as the multi-channel
 * result.
 */
public class AIDmaspEngine extends SpeechEnergy.ArraySpotter {
    private static AIDmaspEngine instance;
    private AIDmaspListener listener;

    private AIDmaspEngine() {
        super("AIDmaspEngine");
    }

    public static synchronized AIDmaspEngine getInstance() {
        if (instance == null) {
            instance = new AIDmaspEngine();
        }
        return instance;
    }

    public void init(AIDmaspConfig config, final AIDmaspListener listener) {
        this.listener = listener;
        setChannels(config.getDmaspChannelCount());
        setWords(config.getWakeupWord().words, config.getWakeupWord().thresholds);
        post(() -> listener.onInit(0));
    }

    public void setWakeupWords(String[] words, float[] thresholds, int[] keywordTypes) {
        setWords(words, thresholds);
    }

    public void start(AIDmaspIntent intent) {
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    public void feed(byte[] data) {
        process(data, data.length);
    }

    @Override
    protected void onAudio(byte[] input, byte[] mono, float db) {
        listener.onResultDataReceived(mono, mono.length);
        listener.onResultDataReceived(input, input.length, 0);
    }

    @Override
    protected void onWord(int index, double confidence) {
        listener.onWakeup(SpeechEnergy.newRecordId(), confidence, words[index]);
    }
}
