// Stand-in for the engine library's com.quavador.export.intent.AICloudDMIntent (vendor SDK, not available).
package com.quavador.export.intent;

/**
 * One speech request: the dialog session it continues (none: a new one) and how its audio is
 * declared.
 */
public class AICloudDMIntent {
    private String sessionId;
    private String audioType = "ogg";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }
}
