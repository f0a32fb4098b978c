/*
 * Provides the speech SDK's debug hooks through one lazily created shared instance. init opens SDK
 * logging in a cache directory, applies the stored log level and installs a LogAdapter as Logger's
 * listener. The setters turn global audio saving on or off and change the log level.
 * setAudioSavePath must come before setAudioDebug(true), because saving reads audioSavePath at
 * that moment.
 */
package app.dm.local;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quavador.DUILiteSDK;
import com.quavador.libcomm.abslite.IDebug;

import app.bus2.Logger;
import app.core.AssetResources;
import app.util2.ContextHolder;
import app.util.StringUtils;

public class DebugConfig2 implements IDebug {

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    public static volatile DebugConfig2 instance;

    public String audioSavePath = "";//音频保存路径
    public int logLevel = 4; //设置日志级别
    public String[] soVersions = {"asr = ", "dortador = ", "tts = ", "echo = ", "fespcar = ", "gram = ", "vad = ", "renrilio = ", "wakeup = "};

    /**
     * The unlocked read skips synchronization once the instance exists. The second read inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static DebugConfig2 getInstance() {
        DebugConfig2 local = instance;
        if (local == null) {
            synchronized (DebugConfig2.class) {
                local = instance;
                if (local == null) {
                    local = new DebugConfig2();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * 获取动态库的不同引擎的版本号
     *
     * @return String[] 动态库版本key/value对的数组
     */
    @Override
    public String[] getSoVersion() {
        return soVersions;
    }


    /**
     * 初始化语言库日志
     */
    @Override
    public void init() {
        DUILiteSDK.openLog(ContextHolder.getContext(), getLogDir(ContextHolder.getContext()) + "/alog/", 2);
        setLogLevel(logLevel);

        Logger.listener = new LogAdapter(this);
    }

    /**
     * 设置音频调试
     *
     * @param flag 表示打开或关闭录音
     */
    @Override
    public void setAudioDebug(boolean flag, int engines) {
        Logger.logDebugObjects("IDebug", "setAudioDebug: " + flag);
        if (flag) {
            DUILiteSDK.openGlobalAudioSave(audioSavePath);
            // An engines value of 0 leaves the SDK's engine selection as it was; any other value
            // is passed on to select the engines to save.
            if (engines != 0)
                DUILiteSDK.setGlobalAudioSaveEngines(engines);
        } else {
            DUILiteSDK.openGlobalAudioSave("");
            DUILiteSDK.closeGlobalAudioSave();
        }
    }

    /**
     * 设置录音回录音频保存路径
     *
     * @param path 音频保存的绝对路径
     */
    @Override
    public void setAudioSavePath(String path) {
        Logger.logDebugObjects("IDebug", StringUtils.concat("setAudioSavePath: ", path));
        this.audioSavePath = path;
    }

    /**
     * 设置日志级别
     *
     * @param logFlag 日志级别
     */
    @Override
    public void setLogLevel(int logFlag) {
        Log.i("IDebug", "setLogLevel = " + logFlag);
        logLevel = logFlag;
        AssetResources.setLevel(logFlag);

        // Level 2 also sets the debug level on AssetResources; every other value sets only the
        // normal level.
        if (logFlag == 2) {
            AssetResources.setDebugLevel(logFlag);
        }
    }

    /**
     * 获取log日志打印路径
     *
     * @param context 上下文句柄
     * @return String 路径
     */
    private String getLogDir(Context context) {
        // Uses the external cache when storage is mounted or not removable, and the internal cache
        // otherwise. Any exception, such as a null external cache directory, also falls back to
        // the internal cache.
        try {
            //SD卡可用
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                return context.getExternalCacheDir().getAbsolutePath();
            } else {
                return context.getCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return context.getCacheDir().getAbsolutePath();
        }
    }


}
