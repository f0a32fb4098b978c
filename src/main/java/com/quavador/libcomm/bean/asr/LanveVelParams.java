/*
 * Per-session settings of the local recognition engine: whether results carry a confidence,
 * whether partial results are given (frame split), and the path of the slot map that expands
 * large vocabularies.
 */
package com.quavador.libcomm.bean.asr;

public class LanveVelParams {
    public boolean useConf;
    public boolean useFrameSplit;
    public String expandFnPath;

    public boolean isUseConf() {
        return useConf;
    }

    public void setUseConf(boolean useConf) {
        this.useConf = useConf;
    }

    public boolean isUseFrameSplit() {
        return useFrameSplit;
    }

    public void setUseFrameSplit(boolean useFrameSplit) {
        this.useFrameSplit = useFrameSplit;
    }

    public String getExpandFnPath() {
        return expandFnPath;
    }

    public void setExpandFnPath(String expandFnPath) {
        this.expandFnPath = expandFnPath;
    }

    @Override
    public String toString() {
        return "LanveVelParams{" +
                "useConf=" + useConf +
                ", useFrameSplit=" + useFrameSplit +
                ", expandFnPath='" + expandFnPath + '\'' +
                '}';
    }
}
