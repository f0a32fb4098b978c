/*
 * Holds the listener that the Fespx kernel's config text goes to.
 */
package app.wakeup2;

public class ConfigStore {
    public ProcessorListener listener;

    public ConfigStore(ProcessorListener listener) {
        this.listener = listener;
    }

    public static ProcessorListener getListener(ConfigStore store) {
        return store.listener;
    }
}
