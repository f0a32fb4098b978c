// Stand-in for the engine library's com.quavador.export.config.AILocalSignalAndWakeupConfig (vendor SDK, not available).
package com.quavador.export.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Init settings of the signal-and-wake-up engine: mic type, resources, words and which callbacks
 * are wanted. The engine reads the mic type and words back.
 */
public class AILocalSignalAndWakeupConfig {
    private int micType;
    private String sspeResource;
    private boolean useSspe = true;
    private String aecResource;
    private String beamformingResource;
    private String wakeupResource;
    private int rollBackTime;
    private List<WakeupWord> words = new ArrayList<>();
    private NearWakeupConfig nearWakeupConfig;
    private final StringBuilder callbacks = new StringBuilder();

    public void setMicType(int micType) {
        this.micType = micType;
    }

    public int getMicType() {
        return micType;
    }

    public void setSspeResource(String sspeResource) {
        this.sspeResource = sspeResource;
    }

    public void setUseSspe(boolean useSspe) {
        this.useSspe = useSspe;
    }

    public void setAecResource(String aecResource) {
        this.aecResource = aecResource;
    }

    public void setBeamformingResource(String beamformingResource) {
        this.beamformingResource = beamformingResource;
    }

    public void setWakeupResource(String wakeupResource) {
        this.wakeupResource = wakeupResource;
    }

    public void setRollBackTime(int rollBackTime) {
        this.rollBackTime = rollBackTime;
    }

    public void setWakeupword(WakeupWord word) {
        words = new ArrayList<>();
        words.add(word);
    }

    public void setWakeupword(List<WakeupWord> words) {
        this.words = new ArrayList<>(words);
    }

    public List<WakeupWord> getWakeupword() {
        return words;
    }

    public void setNearWakeupConfig(NearWakeupConfig nearWakeupConfig) {
        this.nearWakeupConfig = nearWakeupConfig;
    }

    private void callback(String name, boolean on) {
        callbacks.append(name).append('=').append(on).append(' ');
    }

    public void setImplMultiBfCk(boolean on) {
        callback("multiBf", on);
    }

    public void setImplWakeupCk(boolean on) {
        callback("wakeup", on);
    }

    public void setImplOutputCk(boolean on) {
        callback("output", on);
    }

    public void setImplInputCk(boolean on) {
        callback("input", on);
    }

    public void setImplBfCk(boolean on) {
        callback("bf", on);
    }

    public void setImplDoaCk(boolean on) {
        callback("doa", on);
    }

    public void setImplRenrilioCutCk(boolean on) {
        callback("renrilioCut", on);
    }

    public void setImplEchoCk(boolean on) {
        callback("echo", on);
    }

    public void setImplEchoVoipCk(boolean on) {
        callback("echoVoip", on);
    }

    public void setImplSevcDoaCk(boolean on) {
        callback("sevcDoa", on);
    }

    public void setImplSevcNoiseCk(boolean on) {
        callback("sevcNoise", on);
    }

    public void setImplAgcCk(boolean on) {
        callback("agc", on);
    }

    @Override
    public String toString() {
        return "{micType=" + micType + ", sspeResource=" + sspeResource + ", useSspe=" + useSspe
                + ", aecResource=" + aecResource + ", beamformingResource=" + beamformingResource
                + ", wakeupResource=" + wakeupResource + ", rollBackTime=" + rollBackTime
                + ", words=" + words + ", nearWakeupConfig=" + nearWakeupConfig
                + ", callbacks=" + callbacks.toString().trim() + "}";
    }
}
