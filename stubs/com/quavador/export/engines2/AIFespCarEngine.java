// Stand-in for the engine library's com.quavador.export.engines2.AIFespCarEngine (vendor SDK, not
// available): wakes on the energy of the first of the fed channels (see
// com.quavador.export.SpeechEnergy).
package com.quavador.export.engines2;

import com.quavador.export.SpeechEnergy;
import com.quavador.export.config.AIFespCarConfig;
import com.quavador.export.intent.AIFespCarIntent;
import com.quavador.export.listeners.AIFespCarListener;


/**
 * Car far-field wake-up, one shared instance. Input has 2 interleaved channels (sspeType 4097) or
 * 4 (4098); the first channel goes back out as the result audio.
 */
public class AIFespCarEngine extends SpeechEnergy.ArraySpotter {
    private static AIFespCarEngine instance;
    private AIFespCarListener listener;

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
        setChannels(config.getSspeType() == 4098 ? 4 : 2);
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

    public void setBoundary(int boundary) {
        values.put("boundary", boundary);
    }

    public void setResBin(String sspeBinPath, String wakeupBinPath, boolean backRowRestrainEnable) {
        values.put("backRowRestrain", backRowRestrainEnable ? 1 : 0);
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
