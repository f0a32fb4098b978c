// Stand-in for the engine library's com.quavador.export.intent.AILocalSignalAndWakeupIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * Start settings of the signal-and-wake-up engine.
 */
public class AILocalSignalAndWakeupIntent {
    private boolean autoSetDriveMode;
    private boolean useCustomFeed;

    public void setAutoSetDriveMode(boolean autoSetDriveMode) {
        this.autoSetDriveMode = autoSetDriveMode;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    @Override
    public String toString() {
        return "{autoSetDriveMode=" + autoSetDriveMode + ", useCustomFeed=" + useCustomFeed + "}";
    }
}
