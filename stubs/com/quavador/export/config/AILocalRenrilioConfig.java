// Stand-in for the engine library's local voiceprint engine config (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.config;

/**
 * The voiceprint engine's resource and the file where it keeps the registered voices.
 */
public class AILocalRenrilioConfig {
    private String resBin;
    private String modelPath;

    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() {
        return modelPath;
    }
}
