// Stands in for the engine library's com.quavador.export.intent.AILocalTTSIntent (vendor SDK, not available).
package com.quavador.export.intent;

public class AILocalTTSIntent {
    public float speechRate = 1.0f;
    public boolean useSSML;
    public int speechVolume = 100;
    public boolean useTimeStamp;
    public String backResBin;

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    public void setUseSSML(boolean useSSML) {
        this.useSSML = useSSML;
    }

    public void setSpeechVolume(int speechVolume) {
        this.speechVolume = speechVolume;
    }

    public void setUseTimeStamp(boolean useTimeStamp) {
        this.useTimeStamp = useTimeStamp;
    }

    public void setBackResBin(String backResBin) {
        this.backResBin = backResBin;
    }
}
