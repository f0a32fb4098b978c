// Stand-in for the engine library's com.quavador.export.config.AntiSpoofConfig (vendor SDK, not available).
package com.quavador.export.config;

public class AntiSpoofConfig {
    private String antiSpoofResBin;

    public String getAntiSpoofResBin() {
        return antiSpoofResBin;
    }

    public void setAntiSpoofResBin(String antiSpoofResBin) {
        this.antiSpoofResBin = antiSpoofResBin;
    }
}
