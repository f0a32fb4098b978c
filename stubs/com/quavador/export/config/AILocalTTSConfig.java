// Stands in for the engine library's com.quavador.export.config.AILocalTTSConfig (vendor SDK, not available).
package com.quavador.export.config;

public class AILocalTTSConfig {
    public String frontResBin;
    public String dictDb;
    public String[] backResBinArray;
    public boolean useCache;
    public boolean enableOptimization;

    public static class Builder {
        private final AILocalTTSConfig config = new AILocalTTSConfig();

        public Builder setFrontResBin(String path) {
            config.frontResBin = path;
            return this;
        }

        public Builder setDictDb(String path) {
            config.dictDb = path;
            return this;
        }

        public Builder setBackResBinArray(String[] paths) {
            config.backResBinArray = paths;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            config.useCache = useCache;
            return this;
        }

        public Builder setEnableOptimization(boolean enable) {
            config.enableOptimization = enable;
            return this;
        }

        public AILocalTTSConfig build() {
            return config;
        }
    }
}
