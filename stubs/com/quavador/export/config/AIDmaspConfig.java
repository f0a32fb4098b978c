// Stand-in for the engine library's com.quavador.export.config.AIDmaspConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Init settings of the multi-channel (dmasp) wake-up engine; the input has dmaspChannelCount
 * interleaved channels.
 */
public class AIDmaspConfig {
    private final WakeupWord wakeupWord;
    private final String wakeupResource;
    private final String dmaspResource;
    private final int dmaspChannelCount;

    private AIDmaspConfig(Builder b) {
        wakeupWord = b.wakeupWord;
        wakeupResource = b.wakeupResource;
        dmaspResource = b.dmaspResource;
        dmaspChannelCount = b.dmaspChannelCount;
    }

    public WakeupWord getWakeupWord() {
        return wakeupWord;
    }

    public int getDmaspChannelCount() {
        return dmaspChannelCount;
    }

    @Override
    public String toString() {
        return "{wakeupWord=" + wakeupWord + ", wakeupResource=" + wakeupResource
                + ", dmaspResource=" + dmaspResource + ", dmaspChannelCount=" + dmaspChannelCount + "}";
    }

    /** Parallel arrays, one entry per word. */
    public static class WakeupWord {
        public final String[] words;
        public final float[] thresholds;
        public final int[] keywordTypes;
        public final int[] dchecks;

        public WakeupWord(String[] words, float[] thresholds, int[] keywordTypes, int[] dchecks) {
            this.words = words;
            this.thresholds = thresholds;
            this.keywordTypes = keywordTypes;
            this.dchecks = dchecks;
        }

        @Override
        public String toString() {
            return java.util.Arrays.toString(words) + java.util.Arrays.toString(thresholds);
        }
    }

    public static class Builder {
        private WakeupWord wakeupWord;
        private String wakeupResource;
        private String dmaspResource;
        private int dmaspChannelCount = 2;

        public Builder setWakeupWord(WakeupWord wakeupWord) {
            this.wakeupWord = wakeupWord;
            return this;
        }

        public Builder setWakeupResource(String wakeupResource) {
            this.wakeupResource = wakeupResource;
            return this;
        }

        public Builder setDmaspResource(String dmaspResource) {
            this.dmaspResource = dmaspResource;
            return this;
        }

        public Builder setDmaspChannelCount(int dmaspChannelCount) {
            this.dmaspChannelCount = dmaspChannelCount;
            return this;
        }

        public AIDmaspConfig create() {
            return new AIDmaspConfig(this);
        }
    }
}
