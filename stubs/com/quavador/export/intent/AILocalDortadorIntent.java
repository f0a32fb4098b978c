// Stand-in for the engine library's com.quavador.export.intent.AILocalDortadorIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One gender/age/emotion session: its timeouts (0 = none) and whether audio comes through feedData.
 */
public class AILocalDortadorIntent {
    private int noSpeechTimeOut;
    private int maxSpeechTimeS;
    private boolean useCustomFeed;

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        this.maxSpeechTimeS = maxSpeechTimeS;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }
}
