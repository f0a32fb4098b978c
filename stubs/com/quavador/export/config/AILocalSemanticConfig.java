// Stand-in for the engine library's local semantic engine config (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.config;

/**
 * The resource folder of a local semantic engine.
 */
public class AILocalSemanticConfig {
    private String resFolder;

    public void setResFolder(String resFolder) {
        this.resFolder = resFolder;
    }
}
