// Stand-in for the engine library's com.quavador.export.intent.AIFespCarIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * Start settings of the car far-field wake-up engine.
 */
public class AIFespCarIntent {
    private boolean useCustomFeed;
    private boolean autoHoldBeamforming;

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public void setAutoHoldBeamforming(boolean autoHoldBeamforming) {
        this.autoHoldBeamforming = autoHoldBeamforming;
    }

    @Override
    public String toString() {
        return "{useCustomFeed=" + useCustomFeed + ", autoHoldBeamforming=" + autoHoldBeamforming + "}";
    }
}
