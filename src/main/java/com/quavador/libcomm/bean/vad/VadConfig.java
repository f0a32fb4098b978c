/*
 * Holds the voice-activity settings: a pause time, a resource path, two mode flags and hw. Objects
 * come either from the no-arg constructor, which keeps the field initialisers, or from
 * Builder.create, which copies every Builder field over them. getJsonConfig then serialises the
 * finished object through the shared Gson helper.
 */
package com.quavador.libcomm.bean.vad;

import com.quavador.libbase.AIGsonUtil;

public class VadConfig {
    /**
     * The 300 default applies only to objects made with the no-arg constructor, because the
     * Builder path always overwrites it.
     */
    public int pauseTime = 300;
    public String resBinPath;
    public boolean useFullMode = false;
    public int hw;
    public boolean useDoubleVad;

    public VadConfig() {
    }

    /**
     * Copies all five Builder fields, so anything not set on the Builder arrives as Java's
     * default. For example, a Builder with no setPauseTime call yields pauseTime 0, not 300, and a
     * null resBinPath.
     */
    public VadConfig(Builder builder) {
        this.pauseTime = builder.pauseTime;
        this.resBinPath = builder.resBinPath;
        this.useFullMode = builder.useFullMode;
        this.hw = builder.hw;
        this.useDoubleVad = builder.useDoubleVad;
    }

    public int getHw() {
        return hw;
    }

    /**
     * Hands this whole object to the AIGsonUtil singleton's toJson, so the JSON reflects the
     * values at call time; call it only after all setters have run.
     */
    public String getJsonConfig() {
        return AIGsonUtil.getInstance().toJson(this);
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public String getResBinPath() {
        return resBinPath;
    }

    public boolean isUseDoubleVad() {
        return useDoubleVad;
    }

    public boolean isUseFullMode() {
        return useFullMode;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    public void setUseFullMode(boolean useFullMode) {
        this.useFullMode = useFullMode;
    }

    public static final class Builder {
        public int pauseTime;
        public String resBinPath;
        public boolean useFullMode;
        public int hw;
        public boolean useDoubleVad = false;

        public Builder() {
        }

        public VadConfig create() {
            return new VadConfig(this);
        }

        public Builder setHw(int val) {
            hw = val;
            return this;
        }

        public Builder setPauseTime(int val) {
            pauseTime = val;
            return this;
        }

        public Builder setResBinPath(String val) {
            resBinPath = val;
            return this;
        }

        public Builder setUseDoubleVad(boolean val) {
            useDoubleVad = val;
            return this;
        }

        public Builder setUseFullMode(boolean val) {
            useFullMode = val;
            return this;
        }
    }
}
