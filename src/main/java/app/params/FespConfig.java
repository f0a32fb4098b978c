/*
 * Holds the wakeup and cut output paths and their enable flags. When no path has been set, the
 * path getters fall back to the fespWakeup or fespCut subdirectory of RecordConfig.lastMessage.
 * The path setters create the directory on disk, parents included, before storing the path.
 */
package app.params;

import android.text.TextUtils;

import app.core.RecordConfig;

import java.io.File;

public final class FespConfig extends BaseConfig {
    public String wakeupPath;
    public String cutPath;
    public boolean wakeupEnabled = true;
    /**
     * Defaults are wakeup on and cut off; fespEnabled defaults to false.
     */
    public boolean cutEnabled = false;
    public boolean fespEnabled;

    public final String getWakeupPath() {
        // Example: with wakeupPath unset and lastMessage "/data/x", this returns
        // "/data/x/fespWakeup". The fallback is built on each call and not stored, so it follows
        // later changes to lastMessage. If both values are empty, wakeupPath is returned as it is.
        if (TextUtils.isEmpty(wakeupPath) && !TextUtils.isEmpty(RecordConfig.lastMessage)) {
            return new StringBuilder().append(RecordConfig.lastMessage).append("/").append("fespWakeup").toString();
        }
        return wakeupPath;
    }

    public final String getCutPath() {
        if (TextUtils.isEmpty(cutPath) && !TextUtils.isEmpty(RecordConfig.lastMessage)) {
            return new StringBuilder().append(RecordConfig.lastMessage).append("/").append("fespCut").toString();
        }
        return cutPath;
    }

    public final boolean isFespEnabled() {
        return fespEnabled;
    }

    public final void setWakeupEnabled(boolean wakeupEnabled) {
        this.wakeupEnabled = wakeupEnabled;
    }

    public final void setCutEnabled(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }

    public final void setFespEnabled(boolean fespEnabled) {
        this.fespEnabled = fespEnabled;
    }

    public final void setWakeupPath(String path) {
        // A null or empty path skips directory creation but is still stored, which brings the
        // lastMessage fallback in getWakeupPath back into effect.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // The path is stored whether or not mkdirs succeeded.
        wakeupPath = path;

    }

    public final void setCutPath(String path) {
        // Same rule as setWakeupPath: empty paths skip mkdirs and restore the fespCut fallback.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        cutPath = path;
    }

    public final boolean isWakeupEnabled() {
        return wakeupEnabled;
    }

    public final boolean isCutEnabled() {
        return cutEnabled;
    }
}
