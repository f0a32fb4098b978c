/*
 * Plain holder for the three paths the voiceprint setup needs: two resource binaries and the model
 * path. Each is read and written through its own getter and setter, with no checks.
 */
package com.quavador.libcomm.bean.renrilio;

public class RenrilioCfg {
    public String renrilioResBin;
    public String renrilioModelPath; // 声纹模型路径
    public String dortadorResBin;

    public String getDortadorResBin() {
        return dortadorResBin;
    }

    public String getRenrilioModelPath() {
        return renrilioModelPath;
    }

    public String getRenrilioResBin() {
        return renrilioResBin;
    }

    public void setDortadorResBin(String dortadorResBin) {
        this.dortadorResBin = dortadorResBin;
    }

    public void setRenrilioModelPath(String renrilioModelPath) {
        this.renrilioModelPath = renrilioModelPath;
    }

    public void setRenrilioResBin(String renrilioResBin) {
        this.renrilioResBin = renrilioResBin;
    }

    /**
     * Paths that were never set print as the text null, so this output is usable in logs before
     * configuration.
     */
    @Override
    public String toString() {
        return "RenrilioCfg{" +
                "dortadorResBin='" + dortadorResBin + '\'' +
                ", renrilioModelPath='" + renrilioModelPath + '\'' +
                ", renrilioResBin='" + renrilioResBin + '\'' +
                '}';
    }
}
