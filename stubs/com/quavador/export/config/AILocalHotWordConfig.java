// Stand-in for the engine library's com.quavador.export.config.AILocalHotWordConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Init settings of the hot-word (global word) engine.
 */
public class AILocalHotWordConfig {
    private final boolean useVad;
    private final String vadRes;
    private final String asrRes;
    private final boolean useCustomFeed;

    private AILocalHotWordConfig(Builder b) {
        useVad = b.useVad;
        vadRes = b.vadRes;
        asrRes = b.asrRes;
        useCustomFeed = b.useCustomFeed;
    }

    public boolean isUseVad() {
        return useVad;
    }

    public static class Builder {
        private boolean useVad;
        private String vadRes;
        private String asrRes;
        private boolean useCustomFeed;

        public Builder setUseVad(boolean useVad) {
            this.useVad = useVad;
            return this;
        }

        public Builder setVadRes(String vadRes) {
            this.vadRes = vadRes;
            return this;
        }

        public Builder setAsrRes(String asrRes) {
            this.asrRes = asrRes;
            return this;
        }

        public Builder setUseCustomFeed(boolean useCustomFeed) {
            this.useCustomFeed = useCustomFeed;
            return this;
        }

        public AILocalHotWordConfig build() {
            return new AILocalHotWordConfig(this);
        }
    }
}
