// Stand-in for the engine library's com.quavador.export.config.AIFespCarConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Init settings of the car far-field wake-up engine. sspeType 4097 takes 2-channel input, 4098
 * takes 4 channels.
 */
public class AIFespCarConfig {
    private final WakeupWord wakeupWord;
    private final String beamformingResource;
    private final String wakeupResource;
    private final int sspeType;

    private AIFespCarConfig(Builder b) {
        wakeupWord = b.wakeupWord;
        beamformingResource = b.beamformingResource;
        wakeupResource = b.wakeupResource;
        sspeType = b.sspeType;
    }

    public WakeupWord getWakeupWord() {
        return wakeupWord;
    }

    public int getSspeType() {
        return sspeType;
    }

    @Override
    public String toString() {
        return "{wakeupWord=" + wakeupWord + ", beamformingResource=" + beamformingResource
                + ", wakeupResource=" + wakeupResource + ", sspeType=" + sspeType + "}";
    }

    /** Parallel arrays, one entry per word. */
    public static class WakeupWord {
        public final String[] words;
        public final float[] thresholds;
        public final int[] majors;
        public final int[] dchecks;
        public final int[] subUses;

        public WakeupWord(String[] words, float[] thresholds, int[] majors, int[] dchecks, int[] subUses) {
            this.words = words;
            this.thresholds = thresholds;
            this.majors = majors;
            this.dchecks = dchecks;
            this.subUses = subUses;
        }

        @Override
        public String toString() {
            return java.util.Arrays.toString(words) + java.util.Arrays.toString(thresholds);
        }
    }

    public static class Builder {
        private WakeupWord wakeupWord;
        private String beamformingResource;
        private String wakeupResource;
        private int sspeType = 4097;

        public Builder setWakeupWord(WakeupWord wakeupWord) {
            this.wakeupWord = wakeupWord;
            return this;
        }

        public Builder setBeamformingResource(String beamformingResource) {
            this.beamformingResource = beamformingResource;
            return this;
        }

        public Builder setWakeupResource(String wakeupResource) {
            this.wakeupResource = wakeupResource;
            return this;
        }

        public Builder setSspeType(int sspeType) {
            this.sspeType = sspeType;
            return this;
        }

        public AIFespCarConfig create() {
            return new AIFespCarConfig(this);
        }
    }
}
