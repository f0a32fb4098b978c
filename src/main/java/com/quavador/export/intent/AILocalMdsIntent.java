/*
 * Carries two options for a local engine: whether a custom audio feed is used and a
 * direction-of-arrival value. toString renders both fields for logging.
 */
package com.quavador.export.intent;

public class AILocalMdsIntent {
    public boolean useCustomFeed = false;
    /**
     * Starts at -1 until setDoa is called; the setter stores any int without a range check.
     */
    public int doa = -1;

    public int getDoa() {
        return this.doa;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }

    /**
     * Set whether custom audio feed is used.
     * default is false
     *
     * @param useCustomFeed true or false
     */
    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    /**
     * Configure the direction of arrival
     *
     * @param doa the direction of arrival value
     */
    public void setDoa(int doa) {
        this.doa = doa;
    }

    @Override
    public String toString() {
        return "AILocalMdsIntent{" +
                "useCustomFeed=" + useCustomFeed +
                ", doa=" + doa +
                '}';
    }
}
