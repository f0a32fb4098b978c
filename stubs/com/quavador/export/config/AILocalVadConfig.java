// Stand-in for the engine library's com.quavador.export.config.AILocalVadConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Init settings of the local VAD engine: the pause (ms of silence) that ends speech, full mode
 * (keep detecting after an end) and double VAD (two streams fed together).
 */
public class AILocalVadConfig {
    private final int pauseTime;
    private final boolean useFullMode;
    private final String vadResource;
    private final boolean useDoubleVad;

    private AILocalVadConfig(Builder b) {
        pauseTime = b.pauseTime;
        useFullMode = b.useFullMode;
        vadResource = b.vadResource;
        useDoubleVad = b.useDoubleVad;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public boolean isUseFullMode() {
        return useFullMode;
    }

    public static class Builder {
        private int pauseTime = 300;
        private boolean useFullMode;
        private String vadResource;
        private boolean useDoubleVad;

        public Builder setPauseTime(int pauseTime) {
            this.pauseTime = pauseTime;
            return this;
        }

        public Builder setUseFullMode(boolean useFullMode) {
            this.useFullMode = useFullMode;
            return this;
        }

        public Builder setVadResource(String vadResource) {
            this.vadResource = vadResource;
            return this;
        }

        public Builder setUseDoubleVad(boolean useDoubleVad) {
            this.useDoubleVad = useDoubleVad;
            return this;
        }

        public AILocalVadConfig build() {
            return new AILocalVadConfig(this);
        }
    }
}
