// Stand-in for the engine library's com.quavador.export.config.AILocalDortadorConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * The model of the gender/age/emotion engine and whether it cuts speech with its own VAD.
 */
public class AILocalDortadorConfig {
    private String dortadorResource;
    private boolean vadEnable;

    public void setDortadorResource(String dortadorResource) {
        this.dortadorResource = dortadorResource;
    }

    public String getDortadorResource() {
        return dortadorResource;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }
}
