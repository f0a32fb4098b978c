/*
 * Receives text from the Sspe kernel's config callback, trims and logs it, and passes it to the
 * onText method of the listener that the given ConfigStore holds.
 */
package app.wakeup2;

import com.quavador.kernel.Sspe;

import speech.util.common.text.StringUtils;

public final class ConfigCallback implements Sspe.config_callback {
    public ConfigStore store;

    public ConfigCallback(ConfigStore configStore) {
        this.store = configStore;
    }


    @Override
    public int run(int type, byte[] data, int length) {
        // Callbacks of any type other than 0 are ignored, and 0 is returned in every case.
        if (type == 0) {
            String cfg = new String(data);
            cfg = cfg.trim();
            StringUtils.log(cfg, "configCallback config: ", "FespxKernel");
            ConfigStore.getListener(this.store).onText(cfg);
        }
        return 0;
    }
}
