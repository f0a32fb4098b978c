/*
 * Application entry point for the voice app. On process start it records itself in a static field,
 * starts the voice service, sets up the two AIDL control singletons and copies the wake-up reply
 * sounds to external storage. On a background thread it then starts crash reporting. It also holds
 * the "show voice UI" flag, which is loaded from SPUtils while the sound files are set up and
 * written back through setShowUIState.
 */
package com.cyratra.yz_duivoice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.cyratra.yz_duivoice.Utils.FileUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.voiceParse.bean.MessageBean;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class YZ_DUIVoiceApplication extends Application {

    private static final String TAG = "YZ_DUIVoiceApplication";
    /**
     * Set in onCreate and null before that, so callers such as AppUtils that read it must run
     * after the Application has been created.
     */
    private static YZ_DUIVoiceApplication application = null;
    private LinkedList<MessageBean> mMessageList = new LinkedList<>();
    private SPUtils spUtils;
    private boolean isShowUI;
    public String bugly_appId = "YOUR_BUGLY_APP_ID";

    public static YZ_DUIVoiceApplication getApplication() {
        return application;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Assigned before anything else so the singletons created below can reach the Application
        // through getApplication().
        application = this;

        spUtils = SPUtils.getInstance(this);
        // The service is addressed by its action with the package set explicitly, because Android
        // 5.0 and later reject implicit intents passed to startService.
        Intent voiceService = new Intent("com.cyratra.voice_service");
        voiceService.setPackage("com.cyratra.yz_duivoice");
        startService(voiceService);

        if (!spUtils.get("FIRST_RUN", false)) {
            firstRun();
        }

        /**初始化远程调用AIDL**/
        VoiceControlAIDL.getInstance(this);
        RemoteControlAIDL.getInstance(this);

        initWakeupFile();

        // Resolved on the main thread and captured by the thread below. Crash upload is enabled
        // only when this is the main process, whose name equals the package name, or when the name
        // could not be read.
        String processName = getProcessName(android.os.Process.myPid());
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 获取当前包名
                String packageName = YZ_DUIVoiceApplication.this.getPackageName();
                // 设置是否为上报进程

                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(YZ_DUIVoiceApplication.this);
                strategy.setUploadProcess(processName == null || processName.equals(packageName));
                CrashReport.initCrashReport(getApplicationContext(), bugly_appId, true, strategy);
                final CrashHandler crashHandler = CrashHandler.getInstance();
                // The CrashHandler instance is always fetched, but it is initialised only in
                // release builds, where DEBUG is false.
                if (!BuildConfig.DEBUG) {
                    crashHandler.init(YZ_DUIVoiceApplication.this);
                }

            }
        }).start();


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void firstRun() {
    }

    /**
     * 拷贝语音唤醒音文件
     */
    public void initWakeupFile() {
        // Defaults to true when the key has never been stored.
        isShowUI = spUtils.get("IS_SHOW_VOICE_UI", true);
        File wozaiFile = new File("/sdcard/Android/data/com.cyratra.yz_duivoice/files/wozai.mp3");
        File zaiFile = new File("/sdcard/Android/data/com.cyratra.yz_duivoice/files/zai.mp3");
        File nihaoFile = new File("/sdcard/Android/data/com.cyratra.yz_duivoice/files/nihao.mp3");

        // Each sound is copied from assets only when its file is missing, so existing files are
        // kept. An IOException on one copy skips every copy after it.
        try {
            if (!wozaiFile.exists()) {
                FileUtils.cope(getResources().getAssets().open("wozai.mp3"), wozaiFile.getAbsolutePath());
            }
            if (!zaiFile.exists()) {
                FileUtils.cope(getResources().getAssets().open("zai.mp3"), zaiFile.getAbsolutePath());
            }
            if (!nihaoFile.exists()) {
                FileUtils.cope(getResources().getAssets().open("nihao.mp3"), nihaoFile.getAbsolutePath());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean getShowUIState() {
        return isShowUI;
    }

    public void setShowUIState(boolean isShowUI) {
        // The value is stored first and then cached, so getShowUIState returns it at once and it
        // survives a restart.
        spUtils.put("IS_SHOW_VOICE_UI", isShowUI);
        this.isShowUI = isShowUI;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "onLowMemory: 语音APK");
    }

    /**
     * 通过读取/proc目录获取进程名。
     * @param pid
     * @return
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process arguments separated by NUL characters, and readLine
            // returns them as one line. trim strips trailing NULs and whitespace, so
            // "com.cyratra.yz_duivoice\0" becomes the bare package name.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading fails; a null name then counts as the main process at the
        // upload check above.
        return null;
    }


}
