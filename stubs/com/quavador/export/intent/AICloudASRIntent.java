// Stand-in for the engine library's com.quavador.export.intent.AICloudASRIntent (vendor SDK, not available).
package com.quavador.export.intent;

import org.json.JSONObject;

/**
 * Settings of one cloud recognition session: server, timeouts (ms), recognition options and, with
 * useDmAsr, the dialog server's own start message to send as it is.
 */
public class AICloudASRIntent {

    public enum PCM_ENCODE_TYPE {
        OGG, OGG_OPUS, OPUS, WAV
    }

    private boolean enablePunctuation;
    private String resourceType;
    private boolean cloudVadEnable;
    private boolean useCustomFeed;
    private boolean realback;
    private boolean enableNumberConvert;
    private boolean enableSNTime;
    private int pauseTime;
    private int waitingTimeout;
    private int noSpeechTimeOut;
    private PCM_ENCODE_TYPE audioType = PCM_ENCODE_TYPE.OGG;
    private String server;
    private boolean useDmAsr;
    private JSONObject dmAsrStartParams;

    public void setEnablePunctuation(boolean enablePunctuation) {
        this.enablePunctuation = enablePunctuation;
    }

    public boolean isEnablePunctuation() {
        return enablePunctuation;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setCloudVadEnable(boolean cloudVadEnable) {
        this.cloudVadEnable = cloudVadEnable;
    }

    public boolean isCloudVadEnable() {
        return cloudVadEnable;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public void setRealback(boolean realback) {
        this.realback = realback;
    }

    public boolean isRealback() {
        return realback;
    }

    public void setEnableNumberConvert(boolean enableNumberConvert) {
        this.enableNumberConvert = enableNumberConvert;
    }

    public boolean isEnableNumberConvert() {
        return enableNumberConvert;
    }

    public void setEnableSNTime(boolean enableSNTime) {
        this.enableSNTime = enableSNTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setWaitingTimeout(int waitingTimeout) {
        this.waitingTimeout = waitingTimeout;
    }

    public int getWaitingTimeout() {
        return waitingTimeout;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    public int getNoSpeechTimeOut() {
        return noSpeechTimeOut;
    }

    public void setAudioType(PCM_ENCODE_TYPE audioType) {
        this.audioType = audioType;
    }

    public PCM_ENCODE_TYPE getAudioType() {
        return audioType;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setUseDmAsr(boolean useDmAsr, JSONObject startParams) {
        this.useDmAsr = useDmAsr;
        this.dmAsrStartParams = startParams;
    }

    public boolean isUseDmAsr() {
        return useDmAsr;
    }

    public JSONObject getDmAsrStartParams() {
        return dmAsrStartParams;
    }
}
