/*
 * Shared state of the sign-in calls: the application context, the client id of the signed-in app
 * and one OkHttpClient. initialize also hands the context to AuthorizationManager, which keeps the
 * tokens in preferences, and points OAuthConstants at the OAUTH_SERVER setting.
 */
package com.quavador.dui.oauth;

import android.content.Context;
import android.text.TextUtils;

import app.bus2.Logger;

import com.quavador.libcomm.business.config.PlayerConfig;

import okhttp3.OkHttpClient;

public class OAuthSdk {
    public static final String TAG = "oauth-OAuthSdk";

    public static Context mContext;
    public static OkHttpClient mClient;
    public static String mClientId;

    /**
     * Safe to call again: a later call replaces the client id and server address and keeps the
     * HTTP client.
     */
    public static synchronized void initialize(Context context, String clientId, String sdkName) {
        Logger.logInfoObjects(TAG, "initialize sdkName =", sdkName);
        mContext = context.getApplicationContext();
        mClientId = clientId;
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        AuthorizationManager.getInstance().setContext(mContext);
        String server = PlayerConfig.getInstance().getStringConfig("OAUTH_SERVER");
        OAuthConstants.setServer(TextUtils.isEmpty(server) ? OAuthConstants.DEFAULT_SERVER : server);
    }
}
