/*
 * A signal-processing kernel as its config callback sees it: the built-in wake-up word it runs and
 * the thresholds config that goes with it.
 */
package app.wakeup.kernel;

import app.core.Thresh2WakeupConfig;

public abstract class Kernel {
    public String wakeupWord;
    public Thresh2WakeupConfig config;

    public static void setWakeupWord(Kernel kernel, String word) {
        kernel.wakeupWord = word;
    }

    public static void setConfig(Kernel kernel, Thresh2WakeupConfig config) {
        kernel.config = config;
    }

    public static Thresh2WakeupConfig getConfig(Kernel kernel) {
        return kernel.config;
    }
}
