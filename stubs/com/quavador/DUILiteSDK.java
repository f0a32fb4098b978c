// Stand-in for the engine library's com.quavador.DUILiteSDK (vendor SDK, not available) and the licence server behind its init.
/*
 * init stands for the device's authorisation with the licence server. That server's stand-in
 * refuses every device: init always reports ERR_PROFILE_GET through InitListener.error, whatever
 * the config holds, and isAuthorized stays false. The device name and id are the ones the config
 * supplies (AuthConfig customDeviceName / customDeviceId), "" when it supplies none. The log and
 * audio-save members keep their settings; openLog creates the log directory and the stand-in
 * writes its own lines (the authorisation outcome) to duilite.log there.
 */
package com.quavador;

import android.content.Context;

import com.quavador.common.AuthError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DUILiteSDK {

    public interface InitListener {
        void success();

        void error(String errorId, String error);
    }

    private static DUILiteConfig config;
    private static String logDir;
    private static int logLevel;
    private static String globalAudioSavePath;
    private static boolean globalAudioSave;
    private static int globalAudioSaveEngines;
    private static boolean vadCalcVolume = true;

    public static synchronized void init(Context context, DUILiteConfig liteConfig, InitListener listener) {
        config = liteConfig;
        AuthError.AUTH_ERR_MSG refusal = AuthError.AUTH_ERR_MSG.ERR_PROFILE_GET;
        log("auth refused: " + refusal.getId() + " " + refusal.getMsg());
        listener.error(refusal.getId(), refusal.getMsg());
    }

    public static boolean isAuthorized(Context context) {
        return false;
    }

    /** Signed query parameters exist only for an authorised device, so this is always "". */
    public static String getAuthParams(String url) {
        return "";
    }

    public static synchronized String getDeviceName() {
        String name = config != null && config.getAuthConfig() != null
                ? config.getAuthConfig().getCustomDeviceName() : null;
        return name == null ? "" : name;
    }

    public static synchronized String getDeviceId(Context context) {
        String id = config != null && config.getAuthConfig() != null
                ? config.getAuthConfig().getCustomDeviceId() : null;
        return id == null ? "" : id;
    }

    public static synchronized void openLog(Context context, String dir, int level) {
        logDir = dir;
        logLevel = level;
        new File(dir).mkdirs();
    }

    public static synchronized void openGlobalAudioSave(String path) {
        globalAudioSavePath = path;
        globalAudioSave = path != null && !path.isEmpty();
        if (globalAudioSave) {
            new File(path).mkdirs();
        }
    }

    public static synchronized void setGlobalAudioSaveEngines(int engines) {
        globalAudioSaveEngines = engines;
    }

    public static synchronized void closeGlobalAudioSave() {
        globalAudioSave = false;
    }

    public static synchronized void closeVadCalcVolume() {
        vadCalcVolume = false;
    }

    private static void log(String line) {
        if (logDir == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(logDir, "duilite.log"), true),
                StandardCharsets.UTF_8)) {
            w.write("[" + stamp + "] " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
