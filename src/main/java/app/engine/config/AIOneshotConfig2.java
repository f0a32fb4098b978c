/*
 * Plain holder for oneshot settings: a cached-audio length, a middle interval, wake-up words and a
 * VadConfig2. Values are read and written through getters and setters, and toString renders them
 * all for logging.
 */
package app.engine.config;

import app.vad.local.VadConfig2;

import java.util.Arrays;

public final class AIOneshotConfig2 {
    /**
     * Default 1200; the unit is set by whoever reads it.
     */
    public int cacheAudioTime = 1200;

    public int middleTime = 400;

    /**
     * Stored and returned as the same array reference, so later changes to the caller's array show
     * through.
     */
    public String[] wakeupWords;

    public VadConfig2 vadConfig;

    public final String[] getWakeupWords() {
        return this.wakeupWords;
    }

    public final int getCacheAudioTime() {
        return this.cacheAudioTime;
    }

    public final int getMiddleTime() {
        return middleTime;
    }

    public final VadConfig2 getVadConfig() {
        return this.vadConfig;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("AIOneshotConfig{");
        sb.append("cacheAudioTime=").append(this.cacheAudioTime);
        sb.append(", middleTime=").append(this.middleTime);
        sb.append(", wakeupWord=").append(Arrays.toString(this.wakeupWords));
        // vadConfig must be set before toString, since its toJsonString is called unconditionally.
        sb.append(", vadConfig=").append(this.vadConfig.toJsonString());
        // Always renders as "saveAudioPath = null"; no field backs it.
        sb.append(", saveAudioPath = ").append((String) null);
        sb.append('}');
        return sb.toString();
    }

    public final void setWakeupWords(String[] wakeupWords) {
        this.wakeupWords = wakeupWords;
    }

    public final void setMiddleTime(int pMiddleTime) {
        middleTime = pMiddleTime;
    }

    public final void setCacheAudioTime(int cacheAudioTime) {
        this.cacheAudioTime = cacheAudioTime;
    }

    public final void setVadConfig(VadConfig2 vadConfig) {
        this.vadConfig = vadConfig;
    }
}
