// Stand-in for the engine library's com.quavador.export.intent.AIWakeupIntent (vendor SDK, not available).
package com.quavador.export.intent;

import java.util.Arrays;

/**
 * Start settings of the single-channel wake-up engine: the words (pinyin) with their thresholds,
 * major flags and dcheck values as parallel arrays.
 */
public class AIWakeupIntent {
    private String[] wakeupWords;
    private float[] threshold;
    private int[] majors;
    private int[] dcheck;
    private boolean inputContinuousAudio;
    private boolean useCustomFeed;

    public void setWakeupWords(String[] wakeupWords) {
        this.wakeupWords = wakeupWords;
    }

    public String[] getWakeupWords() {
        return wakeupWords;
    }

    public void setThreshold(float[] threshold) {
        this.threshold = threshold;
    }

    public float[] getThreshold() {
        return threshold;
    }

    public void setMajors(int[] majors) {
        this.majors = majors;
    }

    public void setDcheck(int[] dcheck) {
        this.dcheck = dcheck;
    }

    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.inputContinuousAudio = inputContinuousAudio;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    @Override
    public String toString() {
        return "{wakeupWords=" + Arrays.toString(wakeupWords) + ", threshold=" + Arrays.toString(threshold)
                + ", majors=" + Arrays.toString(majors) + ", dcheck=" + Arrays.toString(dcheck)
                + ", inputContinuousAudio=" + inputContinuousAudio + ", useCustomFeed=" + useCustomFeed + "}";
    }
}
