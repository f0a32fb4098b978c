/*
 * Keeps one push websocket connection open, using settings from PlayerConfig. start stores the
 * BusClient, loads the access token and calls createConnection, which builds the URL and hands
 * PushListener to WssClient. A missing setting or a failed connect schedules a ReconnectTask on
 * the shared scheduler, and that task calls createConnection again after the delay. start must set
 * busClient before the listener can publish states. release closes the connection and drops the
 * listener.
 */
package app.push;

import android.text.TextUtils;

import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;
import app.tts.http.ResultCallback;
import app.tts.http.WssClient;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIScheduleExecutor;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.concurrent.TimeUnit;

public class PushProxy {
    public static final String TAG = LogTags.withAuthTag("PushProxy");
    /**
     * Delay between connection attempts, used both when the URL cannot be built and when
     * PushListener reports a connect failure.
     */
    public static final int RECONNECT_DELAY_MS = 20000;
    public WssClient connection;
    public ResultCallback listener;
    public AIScheduleExecutor scheduler;
    public String serverUrl;
    public String accessToken;
    public BusClient busClient;

    public static BusClient getBusClient(PushProxy proxy) {
        return proxy.busClient;
    }

    public PushProxy() {
        scheduler = AIScheduleExecutor.getInstance();
        connection = new WssClient();
        listener = new PushListener(this);
        serverUrl = PlayerConfig.getInstance().getStringConfig("PUSH_SERVER");
        // An empty or missing PUSH_SERVER setting falls back to the built-in server URL.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "wss://push.service.example/push/v1";
        }
    }

    /**
     * Returns null after a fatal log as soon as productId, aliasKey or deviceName is empty, and
     * createConnection then retries later.
     */
    private String buildPushUrl() {
        String productId = PlayerConfig.getInstance().getStringConfig("PRODUCT_ID");
        if (TextUtils.isEmpty(productId)) {
            Logger.logFatalObjects(getTag(), "establish connection fatal, productId is null");
            return null;
        }

        String aliasKey = PlayerConfig.getInstance().getStringConfig("ALIAS_KEY");
        if (TextUtils.isEmpty(aliasKey)) {
            Logger.logFatalObjects(getTag(), "establish connection fatal, aliasKey is null");
            return null;
        }

        String deviceName = AuthProxy.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            Logger.logFatalObjects(getTag(), "establish connection fatal, deviceName is null");
            return null;
        }

        // Values are appended without URL encoding, and the device name fills both deviceName and
        // deviceId.
        StringBuilder builder = new StringBuilder(serverUrl);
        builder.append("?")
                .append("deviceName")
                .append("=")
                .append(deviceName)
                .append("&")
                .append("deviceId")
                .append("=")
                .append(deviceName)
                .append("&")
                .append("productId")
                .append("=")
                .append(productId)
                .append("&")
                .append("aliasKey")
                .append("=")
                .append(aliasKey)
                .append("&")
                .append("accessToken")
                .append("=")
                .append(accessToken);
        // The log copy cuts off as many trailing characters as the token has and adds ***. A null
        // token was appended as "null", and String.valueOf gives the same four characters, so the
        // cut stays exact.
        String pushUrl = builder.toString();
        // 日志中不输出 accessToken
        String loggedUrl = pushUrl.substring(0, pushUrl.length() - String.valueOf(accessToken).length()) + "***";
        Logger.logDebugObjects(getTag(), "pushUrl = ", loggedUrl);
        return pushUrl;
    }

    /**
     * A token in LocalKeysStore wins; the ACCESS_TOKEN config is read only when the stored one is
     * empty.
     */
    private void loadAccessToken() {
        accessToken = LocalKeysStore.getInstance().getString("/local_keys/auth/access_token");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = PlayerConfig.getInstance().getStringConfig("ACCESS_TOKEN");
        }
    }

    /**
     * Only replaces the field; the new token is used the next time createConnection builds a URL.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public String getAccessToken() {
        return accessToken;
    }

    public void release() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        listener = null;
    }

    private void createConnection() {
        Logger.logDebugObjects(getTag(), "createConnection ...");
        WssClient client = connection;
        if (client == null) {
            return;
        }
        String pushUrl = buildPushUrl();
        if (TextUtils.isEmpty(pushUrl)) {
            // Missing settings alone never end the attempts: it retries every RECONNECT_DELAY_MS
            // until the URL can be built or the proxy is released.
            scheduleReconnect(RECONNECT_DELAY_MS);
            return;
        }
        client.open(pushUrl, listener, null);
    }

    /**
     * Each call schedules a new ReconnectTask, so several calls leave several pending attempts.
     */
    private void scheduleReconnect(int delayMS) {
        ReconnectTask task = new ReconnectTask(this);
        scheduler.schedule(task, delayMS, TimeUnit.MILLISECONDS);
    }

    public static void delayConnect(PushProxy proxy, int delayMs) {
        proxy.scheduleReconnect(delayMs);
    }
    public static void doConnect(PushProxy proxy) {
        proxy.createConnection();
    }

    public void start(BusClient busClient) {
        // 0. 是否使用 push
        boolean usePush = PlayerConfig.getInstance().getBooleanConfig("USE_PUSH");
        // When push is disabled, nothing is stored or connected, and busClient stays null.
        if (!usePush) {
            Logger.logInfoObjects(getTag(), "USE_PUSH is false, return...");
            return;
        }

        // 1. 保存
        this.busClient = busClient;

        // 2. 应用 accessToken 创建 push 连接
        // 3. 如果以后更新的 accessToken, 重新创建即可
        loadAccessToken();
        createConnection();
    }

    public static String getTag() {
        return TAG;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
