// Stand-in for the engine library's com.quavador.export.config.AILocalASRConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Engine-wide settings of the local recognition engine: its resource and its own VAD (pause that
 * ends speech, time allowed before speech and for speech, in ms).
 */
public class AILocalASRConfig {
    private String resBin;
    private boolean vadEnable;
    private int pauseTime;
    private int noSpeechTimeOut;
    private int maxSpeechTime;

    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    public int getNoSpeechTimeOut() {
        return noSpeechTimeOut;
    }

    public void setMaxSpeechTime(int maxSpeechTime) {
        this.maxSpeechTime = maxSpeechTime;
    }

    public int getMaxSpeechTime() {
        return maxSpeechTime;
    }
}
