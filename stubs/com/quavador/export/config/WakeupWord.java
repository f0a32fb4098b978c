// Stand-in for the engine library's com.quavador.export.config.WakeupWord (vendor SDK, not available).
package com.quavador.export.config;

/**
 * One wake word of the signal-and-wake-up engine: pinyin, threshold, second threshold, major flag
 * and dcheck.
 */
public class WakeupWord {
    public final String pinyin;
    public final float threshold;
    public final float thresh2;
    public final int major;
    public final int dcheck;

    public WakeupWord(String pinyin, float threshold, float thresh2, int major, int dcheck) {
        this.pinyin = pinyin;
        this.threshold = threshold;
        this.thresh2 = thresh2;
        this.major = major;
        this.dcheck = dcheck;
    }

    @Override
    public String toString() {
        return pinyin + "(" + threshold + "," + thresh2 + "," + major + "," + dcheck + ")";
    }
}
