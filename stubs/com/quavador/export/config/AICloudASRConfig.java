// Stand-in for the engine library's com.quavador.export.config.AICloudASRConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Engine-wide settings of the cloud recognition engine: the local VAD in front of the upload.
 */
public class AICloudASRConfig {
    private boolean localVadEnable;
    private String vadResource;

    public void setLocalVadEnable(boolean localVadEnable) {
        this.localVadEnable = localVadEnable;
    }

    public boolean isLocalVadEnable() {
        return localVadEnable;
    }

    public void setVadResource(String vadResource) {
        this.vadResource = vadResource;
    }
}
