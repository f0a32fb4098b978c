// Stand-in for the engine library's com.quavador.export.config.NearWakeupConfig (vendor SDK, not available).
package com.quavador.export.config;

/**
 * Near-field (multi-device) wake-up settings attached to the signal-and-wake-up config.
 */
public class NearWakeupConfig {
    private String serverName;
    private boolean negSelected;
    private String mdsResource;
    private int wkpWnd = 200;
    private int debounceWnd = 300;
    private boolean audioAdoptAEC;
    private int channels;
    private String wakeupWord;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNegSelected(boolean negSelected) {
        this.negSelected = negSelected;
    }

    public void setMdsResource(String mdsResource) {
        this.mdsResource = mdsResource;
    }

    public void setWkpWnd(int wkpWnd) {
        this.wkpWnd = wkpWnd;
    }

    public void setDebounceWnd(int debounceWnd) {
        this.debounceWnd = debounceWnd;
    }

    public void setAudioAdoptAEC(boolean audioAdoptAEC) {
        this.audioAdoptAEC = audioAdoptAEC;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setWakeupWord(String wakeupWord) {
        this.wakeupWord = wakeupWord;
    }

    @Override
    public String toString() {
        return "{serverName=" + serverName + ", negSelected=" + negSelected + ", mdsResource=" + mdsResource
                + ", wkpWnd=" + wkpWnd + ", debounceWnd=" + debounceWnd + ", audioAdoptAEC=" + audioAdoptAEC
                + ", channels=" + channels + ", wakeupWord=" + wakeupWord + "}";
    }
}
