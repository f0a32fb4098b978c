// Stand-in for the engine library's com.quavador.export.config.AICloudVoiceCopyConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * The voice-copy service's address.
 */
public class AICloudVoiceCopyConfig {
    private String server;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
