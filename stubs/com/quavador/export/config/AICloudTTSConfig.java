// Stands in for the engine library's com.quavador.export.config.AICloudTTSConfig (vendor SDK, not available).
package com.quavador.export.config;

public class AICloudTTSConfig {

    public static class Builder {
        public AICloudTTSConfig build() {
            return new AICloudTTSConfig();
        }
    }
}
