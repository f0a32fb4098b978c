/*
 * Zip-exception listener that reads and writes local keys through the LocalKeysStore singleton.
 */
package app.bus.node.dds;

import app.costtime.LocalKeysStore;

import com.quavador.dui.dds.utils.ZipFileExceptionProcessor;

public class LocalKeyListener implements ZipFileExceptionProcessor.IZipFileExceptionListener {
    public final Bootloader owner;

    public LocalKeyListener(Bootloader bootloader) {
        this.owner = bootloader;
    }

    @Override
    public String onGetLocalKeys(String key) {
        return LocalKeysStore.getInstance().getString(key);
    }

    @Override
    public void onSaveLocalKeys(String key, String txt) {
        LocalKeysStore.getInstance().saveKey(key, txt);
    }

    @Override
    public boolean onExcludeCheckSubPath(String subPath) {
        // Always returns false, so no sub-path is excluded from the check.
        return false;
    }
}
