/*
 * Thresholds of the end-to-end wake-up model, from the kernel's config text that carries
 * "thresh_high".
 */
package app.params;

import app.core.Thresh2WakeupConfig;

public class E2eWakeupConfig extends Thresh2WakeupConfig {

    public void parseE2eConfig(String text) {
        parse(text);
    }
}
