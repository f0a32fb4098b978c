/*
 * Fetches cloud TTS configuration over HTTP from a context service. The constructor fixes the base
 * address. buildUrl combines that address with device identity and auth parameters, and
 * syncTtsConfig issues one asynchronous call at a time, handing the response to a TtsSyncCallback.
 * The in-flight call and the retry counter are instance state.
 */
package app.tts.proxy;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.audio2.UrlBuilder;
import app.auth.engine.AuthProxy;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.http.AIHttpClient;
import okhttp3.Call;

public class TtsConfigSync {
    public static final String TAG = "Sync_Info";
    public static final int RETRY_LIMIT = 3;
    public static final String KERNEL_READY_SOURCE = "FROM_KERNEL_READY";
    public static final String CHANGE_TYPE_SOURCE = "FROM_CHANGE_TYPE";

    public BusClient busClient;
    public Call cinfoCall;
    public String cinfoUrl;
    /**
     * Compared against RETRY_LIMIT in syncTtsConfig; this class only ever resets it to 0, when the
     * limit is reached.
     */
    public int retryCount = 0;

    public TtsConfigSync(BusClient busClient) {

        this.busClient = busClient;

        cinfoUrl = "https://cinfo.example/cinfo/v1/context";

        // a configured address overrides the default one
        String cinfo = PlayerConfig.getInstance().getStringConfig("CINFO_ADDR");
        if (!TextUtils.isEmpty(cinfo)) {
            cinfoUrl = cinfo;
        }
    }


    private String buildUrl(String path) {
        String deviceName = AuthProxy.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            // Without a device name no URL is built, and syncTtsConfig takes the empty result as a
            // reason to skip the request.
            return "";
        }
        String productId = AuthProxy.getInstance().getProductId();
        String auth = AuthProxy.getInstance().getAuthParams();
        String aliaskey = PlayerConfig.getInstance().getStringConfig("ALIAS_KEY");

        // LinkedHashMap keeps insertion order, so the query lists productId, deviceName and
        // aliasKey, then userId when one is stored.
        Map<String, String> params = new LinkedHashMap<>();

        params.put("productId", productId);
        params.put("deviceName", deviceName);
        params.put("aliasKey", aliaskey);

        String userId = LocalKeysStore.getInstance().getString("/local_keys/quavador_user_id");
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }

        // The path is joined with the platform file separator, and the auth string is appended
        // after the built URL behind an extra '&' rather than passed through UrlBuilder.
        return UrlBuilder.build(cinfoUrl + File.separator + path, params) + "&" + auth;
    }

    public void syncTtsConfig(final String type, final LocalTtsNode.SyncConfigListener syncConfigCallback) {
        if (null == syncConfigCallback) {
            Logger.logFatalObjects(TAG, "throw syncTtsConfig with nil syncConfigCallback");
            return;
        }

        // Any earlier request still running is cancelled first, even when this call then stops at
        // the retry limit or on an empty URL.
        if (cinfoCall != null) {
            cinfoCall.cancel();
        }

        // At the limit no request is made and the counter goes back to 0, so the next call starts
        // a fresh round.
        if (retryCount >= RETRY_LIMIT) {
            Logger.logFatalObjects(TAG, "throw syncTtsConfig mRetryC = " + retryCount);
            retryCount = 0;
            return;
        }

        String url = buildUrl("cloudtts");
        Map<String, Object> header = new HashMap<>();
        header.put("requestId", "" + UUID.randomUUID());
        Logger.logDebugObjects(TAG, "url", url);
        if (TextUtils.isEmpty(url)) {
            Logger.logFatalObjects(TAG, "wrong url " + url);
            return;
        }

        // The handle is kept so that a later call can cancel it; the callback receives this
        // instance along with the type and the caller's callback.
        cinfoCall = AIHttpClient.getInstance().getAsyncCall(url, header, new TtsSyncCallback(this, syncConfigCallback, type));
    }

}
