// Stand-in for the engine library's com.quavador.export.engines2.AIFespCarEngine (vendor SDK, not
// available): wakes on the energy of the first of the fed channels (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines2;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AIFespCarConfig;
import com.quavador.export.intent.AIFespCarIntent;
import com.quavador.export.listeners.AIFespCarListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Car far-field wake-up, one shared instance. Input has 2 interleaved channels (sspeType 4097) or
 * 4 (4098); the first channel goes back out as the result audio.
 */
public class AIFespCarEngine extends SpeechEnergy.Spotter {
    private static AIFespCarEngine instance;
    private AIFespCarListener listener;
    private final Map<String, Integer> values = new HashMap<>();

    private AIFespCarEngine() {
        super("AIFespCarEngine");
    }

    public static synchronized AIFespCarEngine getInstance() {
        if (instance == null) {
            instance = new AIFespCarEngine();
        }
        return instance;
    }

    public void init(AIFespCarConfig config, final AIFespCarListener listener) {
        this.listener = listener;
        channels = config.getSspeType() == 4098 ? 4 : 2;
        values.put("aecWavChan", channels);
        values.put("bfWavChan", 1);
        setWords(config.getWakeupWord().words, config.getWakeupWord().thresholds);
        post(() -> listener.onInit(0));
    }

    public void setWakeupWords(String[] words, float[] thresholds, int[] majors, int[] subUses) {
        setWords(words, thresholds);
    }

    public void start(AIFespCarIntent intent) {
        begin();
        post(() -> listener.onReadyForSpeech());
    }

    public void feedData(byte[] data, int size) {
        process(data, size);
    }

    public void setDriveMode(int driveMode) {
        values.put("driveMode", driveMode);
    }

    public void setDriveMode(int driveMode, int channelMask) {
        values.put("driveMode", driveMode);
        values.put("wakeupChannelMask", channelMask);
    }

    public void setBoundary(int boundary) {
        values.put("boundary", boundary);
    }

    public void setDoaManually(int doa) {
        values.put("getDoa", doa);
    }

    public void setResBin(String sspeBinPath, String wakeupBinPath, boolean backRowRestrainEnable) {
        values.put("backRowRestrain", backRowRestrainEnable ? 1 : 0);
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
        listener.onResultDataReceived(mono, 0, mono.length);
    }

    @Override
    protected void onWord(int index, double confidence) {
        listener.onWakeup(SpeechEnergy.newRecordId(), confidence, words[index]);
    }
}
