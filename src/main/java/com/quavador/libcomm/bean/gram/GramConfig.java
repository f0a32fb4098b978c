/*
 * Wraps one resBin string, which can be read or written directly or through its getter and setter.
 */
package com.quavador.libcomm.bean.gram;

public class GramConfig {
    public String resBin;

    public String getResBin() {
        return resBin;
    }

    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    @Override
    public String toString() {
        return "{" +
                "resBin='" + resBin + '\'' +
                '}';
    }
}
