// Stand-in for the engine library's com.quavador.export.engines.AIDmaspEngine (vendor SDK, not
// available): wakes on the energy of the first of the fed channels (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AIDmaspConfig;
import com.quavador.export.intent.AIDmaspIntent;
import com.quavador.export.listeners.AIDmaspListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Multi-channel wake-up, one shared instance. Input has dmaspChannelCount interleaved channels; the
 * first channel goes back out as the processed (result) audio and the input as the multi-channel
 * result.
 */
public class AIDmaspEngine extends SpeechEnergy.Spotter {
    private static AIDmaspEngine instance;
    private AIDmaspListener listener;
    private final Map<String, Integer> values = new HashMap<>();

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
        channels = config.getDmaspChannelCount();
        values.put("aecWavChan", channels);
        values.put("bfWavChan", 1);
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

    public void setDriveMode(int driveMode) {
        values.put("driveMode", driveMode);
    }

    public void setDriveMode(int driveMode, int channelMask) {
        values.put("driveMode", driveMode);
        values.put("wakeupChannelMask", channelMask);
    }

    public void setDoaManually(int doa) {
        values.put("getDoa", doa);
    }

    public int getValueOf(String name) {
        Integer v = values.get(name);
        return v == null ? 0 : v;
    }

    public void notifyDialogEnd() {
        values.remove("driveMode");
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
        listener.onResultDataReceived(input, input.length, 0);
    }

    @Override
    protected void onWord(int index, double confidence) {
        listener.onWakeup(SpeechEnergy.newRecordId(), confidence, words[index]);
    }
}
