/*
 * Process-wide holder of one authorization engine built by EngineFactory, together with the
 * configuration it is initialized from. start keeps the bus client, fills the config from
 * PlayerConfig, initializes the engine and runs authorization, whose result arrives through an
 * AuthListener. The query methods delegate to the engine or read the config, so they assume start
 * has run and release has not. release nulls every field and the singleton, so the next
 * getInstance creates a new proxy and engine.
 */
package app.auth.engine;

import android.text.TextUtils;

import app.bus2.Logger;
import app.engine.EngineFactory;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.IAuthEngine;
import com.quavador.libcomm.bean.auth.DdsAuthConfig;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProxy {
    public static final String TAG = LogTags.withAuthTag("AuthProxy");

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built proxy to other
     * threads.
     */
    public static volatile AuthProxy instance;

    public BusClient busClient;
    public IAuthEngine authEngine;// 鉴权引擎
    public AuthConfigLoader configLoader = new AuthConfigLoader();// 鉴权配置参数加载类

    public AuthProxy() {
        authEngine = EngineFactory.createAuthEngine();
    }

    public static String getTag() {
        return TAG;
    }

    public static AuthProxy getInstance() {
        if (instance == null) {
            synchronized (AuthProxy.class) {
                if (instance == null) {
                    instance = new AuthProxy();
                }
            }
        }

        return instance;
    }

    // 走鉴权流程
    public void doAuth() {
        Logger.logDebugObjects(TAG, "doAuth...");
        // The null check makes doAuth do nothing after release, when authEngine has been cleared.
        if(authEngine!=null) {
            // A fresh listener is created on each run and keeps this proxy, so results go out on
            // this proxy's current bus client.
            authEngine.doAuth(new AuthListener(this));
        }
    }

    public String getAuthParams(){
        return authEngine.getAuthParams(configLoader.config.productId);
    }

    public String getAuthServer(){
        return configLoader.config.authServer;
    }

    public String getDeviceId(){
        return authEngine.getDeviceId();
    }

    /**
     * Builds a JSON object with two string fields, deviceName and authParams, which is the answer
     * to the device info call.
     */
    public String getDeviceInfo() {
        String deviceName = getDeviceName();
        String authParams = getAuthParams();
        return JsonUtils.newBuilder()
                .put("deviceName", deviceName)
                .put("authParams", authParams)
                .build()
                .toString();
    }

    public String getDeviceName(){
        return authEngine.getDeviceName();
    }

    public String getProductId(){
        return configLoader.config.productId;
    }

    /** 鉴权引擎是否已完成鉴权 */
    public boolean isAuthorized() {
        return authEngine.isAuthorized();
    }

    public void release(){
        configLoader = null;
        authEngine = null;
        busClient = null;
        // Clearing the static instance makes getInstance build a new proxy. Callers still holding
        // this one see null fields.
        instance = null;
    }

    /**
     * Static accessor that AuthListener uses to fetch the client. It reads the field on every
     * call, so after release the listener sees null.
     */
    public static BusClient getBusClient(AuthProxy proxy) {
        return proxy.busClient;
    }

    /**
     * The order is required: the config must be loaded before init, and the engine initialized
     * before doAuth.
     */
    public void start(BusClient bc) {
        busClient = bc;
        // 准备鉴权参数
        configLoader.loadConfig();
        // 启动鉴权引擎
        authEngine.init(configLoader.config);
        // 走鉴权流程
        doAuth();
    }

    /** 鉴权配置参数加载类 */
    public class AuthConfigLoader {
        /**
         * A single config object that loadConfig mutates in place. Being final, the engine and
         * dump see the same instance.
         */
        public final DdsAuthConfig config = new DdsAuthConfig();

        private void loadConfig() {
            Logger.logDebugObjects(TAG, "auth prepar start...");

            //  加载基本配置
            config.cachePath = PlayerConfig.getInstance().getCachePath("");
            config.authServer = PlayerConfig.getInstance().getStringConfig("AUTH_SERVER");
            // An empty or missing AUTH_SERVER falls back to the built-in default server.
            if (TextUtils.isEmpty(config.authServer)) {
                //如果没有设置授权服务器地址，使用默认的链接
                config.authServer = "https://auth.dui.ai";
            }
            config.productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
            // API_KEY defaults to "unknown" when unset, unlike the other product settings.
            config.apiKey = PlayerConfig.getInstance().getStringConfig("API_KEY","unknown");
            config.productKey = PlayerConfig.getInstance().getStringConfig("PRODUCT_KEY");
            config.productSecret = PlayerConfig.getInstance().getStringConfig("PRODUCT_SECRET");
            config.licenceId = PlayerConfig.getInstance().getStringConfig("PRODUCT_LICENSE_ID");

            // 授权配置文件路径
            config.profilePath = PlayerConfig.getInstance().getStringConfig("PROFILE_PATH");
            // Without PROFILE_PATH, the profile is kept in the data path.
            if (TextUtils.isEmpty(config.profilePath)) {
                config.profilePath = PlayerConfig.getInstance().getDataPath();
            }

            // 自定义 SHA256
            config.customSha256 = PlayerConfig.getInstance().getStringConfig("CUSTOM_SHA256");

            // 是否替换授权配置文件
            String replaceProfile = PlayerConfig.getInstance().getStringConfig("NEED_REPLACE_PROFILE");
            // Only the exact string "false" turns replacement off. Any other value keeps whatever
            // default DdsAuthConfig holds.
            if (!TextUtils.isEmpty(replaceProfile) && TextUtils.equals(replaceProfile, "false")) {
                config.needReplaceProfile = false;
            }

            // 试授权配置文件名称
            config.offlineProfileName = PlayerConfig.getInstance().getStringConfig("OFFLINE_PROFILE_NAME");

            // 消息缓存队列最大值
            config.messageQueueMaxSize = PlayerConfig.getInstance().getIntConfig("MESSAGE_QUEUE_MAX_SIZE", 500);

            // loadDeviceInfo runs after the base settings and fills only the device fields.
            loadDeviceInfo();
            Logger.logDebugObjects(TAG, "auth prepar result = ", config.toString());
        }

        private void loadDeviceInfo() {
            String deviceInfo = PlayerConfig.getInstance().getStringConfig("DEVICE_INFO");
            try {
                // DEVICE_INFO must be a JSON object. Missing keys become empty strings through
                // optString, and malformed JSON is logged and leaves all device fields unset.
                if (!TextUtils.isEmpty(deviceInfo)) {
                    JSONObject obj = new JSONObject(deviceInfo);
                    config.deviceId = obj.optString("deviceId");// 设备ID
                    config.deviceName = obj.optString("deviceName");// 设备名称
                    config.sdkVersion = obj.optString("sdkVersion");// sdk版本
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }
    }

}
