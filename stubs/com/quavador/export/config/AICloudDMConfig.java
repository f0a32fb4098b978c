// Stand-in for the engine library's com.quavador.export.config.AICloudDMConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * The dialog service's websocket address.
 */
public class AICloudDMConfig {
    private String server;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
