/*
 * Builds the DUILite SDK configuration from a DdsAuthConfig, starts SDK authorization, and answers
 * device queries once authorization has been started. init must run before doAuth, because doAuth
 * hands the SDK the config field that init fills. init picks the auth type (TRIAL, OFFLINE or
 * ONLINE) from which profile settings are present, and reads its switches from PlayerConfig.
 * AuthInitListener reports the SDK outcome and writes the cached device name back through
 * setDeviceName. The getters return empty values or false until doAuth has run.
 */
package app.dm.local;

import android.text.TextUtils;

import com.quavador.DUILiteConfig;
import com.quavador.DUILiteSDK;
import com.quavador.export.config.AuthConfig;
import com.quavador.export.config.UploadConfig;
import com.quavador.libcomm.abslite.IAuthEngine;
import com.quavador.libcomm.bean.auth.DdsAuthConfig;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.lite.AuthType;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.util2.ContextHolder;

import java.io.File;

/**
 * 授权代理类
 *
 */
public class AuthProxy implements IAuthEngine {
    /**
     * Shared with AuthInitListener through getTag, so its success and failure lines log under the
     * same tag.
     */
    public static final String TAG = LogTags.withAuthTag("AuthProxyImpl");

    /**
     * Cache written only by AuthInitListener: the SDK device name on success, null on error;
     * getDeviceName prefers it when non-empty.
     */
    public String deviceName;
    public DUILiteConfig config;
    /**
     * Volatile so that the write in doAuth is visible to getters called on other threads.
     */
    public volatile boolean initialized = false;

    /**
     * 设置授权后缓存的设备名
     *
     * @param authProxy
     * @param deviceName
     * @return
     */
    public static String setDeviceName(AuthProxy authProxy, String deviceName) {
        // Static so AuthInitListener can update the cache; it returns the value it stores
        // unchanged.
        authProxy.deviceName = deviceName;
        return deviceName;
    }

    /**
     * 初始化授权文件
     *
     * @param listener
     */
    @Override
    public void doAuth(final IAuthEngine
            .AIAuthListener listener) {
        Logger.logDebugObjects(TAG, "doAuth()");
        // Passes this.config as left by init; if init was never called, the field is still null.
        DUILiteSDK.init(ContextHolder.getContext(), config,
                new AuthInitListener(this,
                        listener));

        // Set as soon as DUILiteSDK.init returns, whatever the listener later reports, so after a
        // failed auth the getters still query the SDK.
        initialized = true;
    }

    /**
     * 获取授权验证参数结果
     *
     * @param url
     * @return
     */
    @Override
    public String getAuthParams(String url) {
        Logger.logDebugObjects(TAG, "getAuthParams() = " +
                DUILiteSDK.getAuthParams(url) +
                ",mIsInit = " + initialized);
        // Before doAuth this returns "" instead of the SDK value, although the log line above has
        // already queried the SDK.
        if (initialized)
            return DUILiteSDK.getAuthParams(url);
        else
            return "";
    }

    /**
     * 获取授权的设备ID，未初始化时返回 ""
     *
     * @return
     */
    @Override
    public String getDeviceId() {
        Logger.logDebugObjects(TAG, "getDeviceId() = " +
                DUILiteSDK.getDeviceId(ContextHolder.getContext())
                + ",mIsInit = " + initialized);
        if (initialized)
            return DUILiteSDK.getDeviceId(ContextHolder.getContext());
        else
            return "";
    }

    /**
     * 获取设备的设备名，未初始化时返回 ""
     *
     * @return
     */
    @Override
    public String getDeviceName() {
        Logger.logDebugObjects(TAG, "getDeviceName() = " +
                DUILiteSDK.getDeviceName() +
                ",mIsInit = " + initialized);
        if (initialized) {
            // After a successful auth the cache holds the SDK name and is returned; after an error
            // it is null, so the SDK is asked directly.
            if (!TextUtils.isEmpty(deviceName))
                return deviceName;
            return DUILiteSDK.getDeviceName();
        } else {
            return "";
        }
    }

    /**
     * 初始化授权引擎
     *
     * @param config
     */
    @Override
    public void init(DdsAuthConfig config) {
        Logger.logDebugObjects(TAG, "init()");
        DebugConfig2.getInstance().setAudioSavePath(config.cachePath);
        AuthConfig.Builder authBuilder = new AuthConfig.Builder();
        boolean isProfileExist = false;
        // Together with isProfileExist, this decides the ONLINE fallback further down.
        boolean isOffline = false;   // true 表示使用离线 profile 文件试用授权

        if (!TextUtils.isEmpty(config.licenceId))
            authBuilder.setLicenceId(config.licenceId);

        // the auth server
        if (!TextUtils.isEmpty(config.authServer))
            authBuilder.setAuthServer(config.authServer);

        // or set device profile directory to auth
        if (!TextUtils.isEmpty(config.profilePath)) {
            authBuilder.setDeviceProfileDirPath(config.profilePath);
            if (!TextUtils.isEmpty(config.deviceId)) {
                // For example, profilePath "dir" and deviceId "id1" check for the file "dir/id1";
                // OFFLINE is chosen only if that exists.
                String profilePath = config.profilePath + File.separator + config.deviceId;
                File profileFile = new File(profilePath);
                isProfileExist = profileFile.exists(); // true 设备文件指定目录存在 ，离线授权
            }
        }

        // or set an offline profile file name to auth
        if (!TextUtils.isEmpty(config.offlineProfileName)) {
            Logger.logDebugObjects(TAG, "auth type : TRIAL ");
            // TRIAL needs offlineProfileName only; the deviceId-based profile file is not
            // consulted here.
            authBuilder.setType(AuthType.TRIAL);
            authBuilder.setCustomDeviceName(config.deviceName);
            authBuilder.setOfflineProfileName(config.offlineProfileName);
            isOffline = true;
        }

        // profile文件存在，离线授权 ：AuthType.OFFLINE
        if (isProfileExist) {
            Logger.logDebugObjects(TAG, "auth type : OFFLINE ");
            // Runs after the TRIAL branch, so when both apply the type ends as OFFLINE, while the
            // TRIAL device name and offline profile name stay set on the builder.
            authBuilder.setType(AuthType.OFFLINE);
            authBuilder.setCustomDeviceId(config.deviceId);
        }

        // a default ONLINE auth type
        if (!isProfileExist && !isOffline) {
            // Reached only when neither profile source applied; ONLINE also sends the custom
            // device name.
            authBuilder.setType(AuthType.ONLINE);
            Logger.logDebugObjects(TAG, "auth type : ONLINE ");
            authBuilder.setCustomDeviceName(config.deviceName);
        }

        boolean useSystemDns = PlayerConfig.getInstance().getBooleanConfig("USE_SYSTEM_DNS");
        //是否使有生僻字词
        boolean containUncommonWords =
                PlayerConfig.getInstance().getBooleanConfig("USE_ILLEAGAL_PINYIN_CHECK");
        boolean doubleVad = PlayerConfig.getInstance().getBooleanConfig("ENABLE_DOUBLE_VAD");

        // Both values go into the SDK config as key/value extras under the same keys they are read
        // from, with defaults "1.0" and "3".
        String discardAudioRate =
                PlayerConfig.getInstance().getStringConfig("ZOOM_AUDIO_RATE", "1.0");

        String discardAudioFlag =
                PlayerConfig.getInstance().getStringConfig("ZOOM_AUDIO_FLAG", "3");

        // 是否要加密 CustomDeviceName
        boolean encryptDeviceName =
                PlayerConfig.getInstance().getBooleanConfig("ENCRYPT_CUSTOM_DEVICE_NAME");
        authBuilder.setEncryptCustomDeviceName(encryptDeviceName);
        // This assigns the field; the parameter of the same name shadows it inside this method.
        // Each init call replaces the previous config.
        this.config = new DUILiteConfig.do_()
                .a(authBuilder.create())
                .b(config.productId)
                .c(config.productKey)
                .d(config.productSecret)
                .a(config.apiKey)
                .b(containUncommonWords)
                .c(doubleVad)
                .a(true)
                .d(useSystemDns)
                .a(buildUploadConfig())
                .a("ZOOM_AUDIO_RATE", discardAudioRate)
                .a("ZOOM_AUDIO_FLAG", discardAudioFlag)
                .a();
    }

    private UploadConfig buildUploadConfig() {
        boolean uploadAudio = PlayerConfig.getInstance()
                .getBooleanConfig("USE_UPLOAD");
        boolean uploadLog = PlayerConfig.getInstance()
                .getBooleanConfig("USE_MONITOR_UPLOAD");

        // With both uploads disabled, null is what gets passed into the DUILite config builder.
        if (!(uploadAudio || uploadLog)) {
            return null;
        }

        String uploadUrl = PlayerConfig.getInstance().getStringConfig("LOG_ADDR", "");

        String path = ContextHolder.getContext().getExternalCacheDir().getAbsolutePath()
                + File.separator + "uploadWakeup";
        String uploadAudioSavePath = PlayerConfig.getInstance()
                .getStringConfig("UPLOAD_AUDIO_SAVE_PATH", path);


        // These match the string defaults read below, so missing keys and unparsable ones give the
        // same numbers.
        int uploadAudioMaxNumber = 100;
        int uploadAudioDelayTime = 600 * 1000;
        int uploadAudioTime = 6 * 1000;
        try {

            String strUploadAudioMaxNumber = PlayerConfig.getInstance()
                    .getStringConfig("UPLOAD_AUDIO_MAX_NUMBER", "100");
            String strUploadAudioDelayTime = PlayerConfig.getInstance()
                    .getStringConfig("UPLOAD_AUDIO_DELAY_TIME", "600000");
            String strUploadAudioTime = PlayerConfig.getInstance()
                    .getStringConfig("UPLOAD_AUDIO_TIME", "6000");

            // The parses run in order, and an exception skips the rest: if only
            // UPLOAD_AUDIO_DELAY_TIME is "abc", the max number keeps its parsed value while the
            // delay stays 600000 and the time stays 6000.
            uploadAudioMaxNumber = Integer.parseInt(strUploadAudioMaxNumber);
            uploadAudioDelayTime = Integer.parseInt(strUploadAudioDelayTime);
            uploadAudioTime = Integer.parseInt(strUploadAudioTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        boolean cacheUploadAudioEnable = PlayerConfig.getInstance()
                .getBooleanConfig("CACHE_UPLOAD_AUDIO_ENABLE");

        Logger.logInfoObjects(TAG, "uploadUrl = " + uploadUrl + ",uploadAudioMaxNumber = " + uploadAudioMaxNumber +
                "uploadAudioDelayTime = " + uploadAudioDelayTime + ",uploadAudioSavePath = " + uploadAudioSavePath);

        return new UploadConfig.Builder()
                .setUploadUrl(uploadUrl)
                .setUploadEnable(uploadAudio)
                .setUploadLogEnable(uploadLog)
                .setCacheUploadEnable(cacheUploadAudioEnable)
                .setUploadAudioLevel(17)
                .setCacheUploadMaxNumber(uploadAudioMaxNumber)
                .setUploadAudioDelayTime(uploadAudioDelayTime)
                .setUploadAudioPath(uploadAudioSavePath)
                .setUploadAudioTime(uploadAudioTime)
                .create();
    }

    /**
     * 查询当前设备是否已授权
     *
     * @return true：授权成功，false：授权失败
     */
    @Override
    public boolean isAuthorized() {
        Logger.logDebugObjects(TAG, "isAuthorized() = " +
                DUILiteSDK.isAuthorized(ContextHolder.getContext())
                + ",mIsInit = " + initialized);
        // Returns false before doAuth has been called, without asking the SDK.
        if (initialized) {
            return DUILiteSDK.isAuthorized(ContextHolder.getContext());
        } else {
            return false;
        }
    }

    public static String getTag() {
        return TAG;
    }
}
