// Stand-in for the engine library's com.quavador.export.intent.AILocalASRIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One local recognition session: confidences in the result, partial results, and the slot map
 * that expands large vocabularies.
 */
public class AILocalASRIntent {
    private boolean useConf;
    private boolean useFrameSplit;
    private String expandFnPath;

    public void setUseConf(boolean useConf) {
        this.useConf = useConf;
    }

    public void setUseFrameSplit(boolean useFrameSplit) {
        this.useFrameSplit = useFrameSplit;
    }

    public void setExpandFnPath(String expandFnPath) {
        this.expandFnPath = expandFnPath;
    }
}
