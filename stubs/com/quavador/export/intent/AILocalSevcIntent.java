// Stand-in for the engine library's com.quavador.export.intent.AILocalSevcIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One SEVC session: whether its audio comes through feedData.
 */
public class AILocalSevcIntent {
    private boolean useCustomFeed;

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }
}
