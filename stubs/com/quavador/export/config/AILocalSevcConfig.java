// Stand-in for the engine library's com.quavador.export.config.AILocalSevcConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * The resource of the speech enhancement (SEVC) engine.
 */
public class AILocalSevcConfig {
    private String sspeBinResource;

    public void setSspeBinResource(String sspeBinResource) {
        this.sspeBinResource = sspeBinResource;
    }

    public String getSspeBinResource() {
        return sspeBinResource;
    }

    @Override
    public String toString() {
        return "AILocalSevcConfig{sspeBinResource='" + sspeBinResource + "'}";
    }
}
