// Stand-in for the engine library's com.quavador.export.config.AIWakeupConfig (vendor SDK, not available).
package com.quavador.export.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init settings of the single-channel wake-up engine; toString gives them as JSON.
 */
public class AIWakeupConfig {
    private final String resBinName;
    private final boolean preWakeupOn;
    private final boolean useCustomFeed;

    private AIWakeupConfig(Builder b) {
        resBinName = b.resBinName;
        preWakeupOn = b.preWakeupOn;
        useCustomFeed = b.useCustomFeed;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("resBinName", resBinName);
            o.put("preWakeupOn", preWakeupOn);
            o.put("useCustomFeed", useCustomFeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    public static class Builder {
        private String resBinName;
        private boolean preWakeupOn;
        private boolean useCustomFeed;

        public Builder setResBinName(String resBinName) {
            this.resBinName = resBinName;
            return this;
        }

        public Builder setPreWakeupOn(boolean preWakeupOn) {
            this.preWakeupOn = preWakeupOn;
            return this;
        }

        public Builder setUseCustomFeed(boolean useCustomFeed) {
            this.useCustomFeed = useCustomFeed;
            return this;
        }

        public AIWakeupConfig build() {
            return new AIWakeupConfig(this);
        }
    }
}
