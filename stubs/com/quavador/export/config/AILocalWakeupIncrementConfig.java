// Stand-in for the engine library's com.quavador.export.config.AILocalWakeupIncrementConfig (vendor SDK, not available).
package com.quavador.export.config;

import com.quavador.export.widget.Scene;

/**
 * Init settings of the increment (scene hot-word) wake-up engine: its VAD pause time and the
 * scenes it may switch between.
 */
public class AILocalWakeupIncrementConfig {
    private final boolean useVad;
    private final int vadPauseTime;
    private final String vadRes;
    private final String asrRes;
    private final String grammarRes;
    private final Scene[] scenes;
    private final boolean useCustomFeed;

    private AILocalWakeupIncrementConfig(Builder b) {
        useVad = b.useVad;
        vadPauseTime = b.vadPauseTime;
        vadRes = b.vadRes;
        asrRes = b.asrRes;
        grammarRes = b.grammarRes;
        scenes = b.scenes;
        useCustomFeed = b.useCustomFeed;
    }

    public boolean isUseVad() {
        return useVad;
    }

    public int getVadPauseTime() {
        return vadPauseTime;
    }

    public Scene[] getScenes() {
        return scenes;
    }

    public static class Builder {
        private boolean useVad;
        private int vadPauseTime;
        private String vadRes;
        private String asrRes;
        private String grammarRes;
        private Scene[] scenes = new Scene[0];
        private boolean useCustomFeed;

        public Builder setUseVad(boolean useVad) {
            this.useVad = useVad;
            return this;
        }

        public Builder setVadPauseTime(int vadPauseTime) {
            this.vadPauseTime = vadPauseTime;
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

        public Builder setGrammarRes(String grammarRes) {
            this.grammarRes = grammarRes;
            return this;
        }

        public Builder setScenes(Scene[] scenes) {
            this.scenes = scenes;
            return this;
        }

        public Builder setUseCustomFeed(boolean useCustomFeed) {
            this.useCustomFeed = useCustomFeed;
            return this;
        }

        public AILocalWakeupIncrementConfig build() {
            return new AILocalWakeupIncrementConfig(this);
        }
    }
}
