/*
 * Holds the app's OAuth access and refresh tokens and fetches them from the server over OkHttp.
 * requestToken trades an authorization code and PKCE code verifier for tokens, and refreshToken
 * renews them. Both parse the JSON reply, cache the tokens in the instance fields and persist them
 * through OauthPreferenceUtil before notifying the TokenListener. The getters read memory first
 * and fall back to preferences, so setContext must run before any call that touches storage. Every
 * request is enqueued asynchronously, so listeners run on OkHttp's worker thread, and cancelling
 * the returned Call reaches the listener as error code 5.
 */
package com.quavador.dui.oauth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils;

import com.quavador.dui.oauth.utils.OauthPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager {

    public  static final String TAG = "oauth-AuthManager";
    public static final String[] DEFAULT_PERMISSIONS = new String[]{"all"};
    /**
     * Created lazily by getInstance; every caller shares its context and token fields.
     */
    public static AuthorizationManager sInstance;
    public Context context;
    /**
     * In-memory copy of the stored access token; null means it has not been loaded from
     * preferences yet, or was cleared.
     */
    public String accessToken;
    public String refreshToken;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static AuthorizationManager getInstance() {
        if (sInstance == null) {
            synchronized (AuthorizationManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthorizationManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Updates memory and preferences together, so the getters and a later process see the same
     * tokens; a null result is ignored. Tokens missing from the server reply arrive here as empty
     * strings, because the callers read them with optString.
     */
    private  void storeToken(TokenResult tokenResult) {
        if (tokenResult == null) {
            return;
        }
        Log.d(TAG, StringUtils.builder("storeToken = ").append(tokenResult.toString()).toString());
        accessToken = tokenResult.getAccessToken();
        refreshToken = tokenResult.getRefreshToken();
        // Needs the context from setContext and runs on the HTTP callback thread.
        OauthPreferenceUtil.setAccessToken(context, tokenResult.getAccessToken());
        OauthPreferenceUtil.setRefreshToken(context, tokenResult.getRefreshToken());
    }

    /**
     * 更新token
     */
    public Call refreshToken(String refreshToken, final TokenListener listener) {
        // Posts a refresh_token grant; the Call is returned so the caller can cancel it.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .add("renewal_refresh_token", "1")
                .build();
        String url = OAuthConstants.REFRESH_TOKEN_API;
        Request request = new Request.Builder()
                .url(url)
                .post(body).build();

        // OAuthSdk.mClient must already exist; enqueue returns at once, and the callbacks below
        // run later on OkHttp's thread.
        Call call = OAuthSdk.mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                // A call cancelled through the returned Call also ends up in onFailure; isCanceled
                // separates that case, so the listener gets code 5 instead of the network error
                // code 1.
                if (call.isCanceled()) {
                    Log.d(TAG, "user cancelled");
                    if (listener != null) {
                        listener.onError(5, "user cancelled");
                    }
                } else {
                    if (listener != null) {
                        listener.onError(1, e.getMessage());
                    }
                }

            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                int code = response.code();
                Log.d(TAG, "refreshToken response.code()==" + code);
                // The body is read before the success check so that a failing reply's text reaches
                // the listener with its status, e.g. onError(401, body). A response body can be
                // read only once, so it is kept in a local.
                String body1 = response.body().string();
                if (!response.isSuccessful()) {
                    if (null != listener) {
                        listener.onError(code, body1);
                    }
                } else {
                    // Only status 200 is parsed; any other 2xx status passes isSuccessful but
                    // calls neither onSuccess nor onError.
                    if (code == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body1);
                            String token = jsonObject.optString("access_token");
                            String refresh_token = jsonObject.optString("refresh_token");
                            // optString gives an empty string and optLong gives 0 when a field is
                            // absent, so a reply without tokens still counts as success.
                            long expire = jsonObject.optLong("expires_in");
                            TokenResult tokenResult = new TokenResult();
                            tokenResult.setAccessToken(token);
                            tokenResult.setExpire(expire);
                            tokenResult.setRefreshToken(refresh_token);
                            storeToken(tokenResult);
                            if (null != listener) {
                                listener.onSuccess(tokenResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onError(3, e.getMessage());
                            }
                        }
                    }

                }
            }
        });
        return call;
    }


    /**
     * Lazy load: the first call, or the first after clearToken, reads both tokens from
     * preferences. If preferences hold none, the field stays null and every call reads storage
     * again.
     */
    public String getAccessToken() {
        if (accessToken == null) {
            initToken();
        }
        return accessToken;
    }

    /**
     * Overwrites both cached tokens with the stored values, replacing any newer in-memory ones; it
     * needs the context.
     */
    public void initToken() {
        accessToken = OauthPreferenceUtil.getAccessToken(context);
        refreshToken = OauthPreferenceUtil.getRefreshToken(context);
    }

    public String getRefreshToken() {
        if (refreshToken == null) {
            initToken();
        }
        return refreshToken;
    }


    /**
     * delete的服务端的code
     */
    public Call deleServerCode(final String code, final String clientId) {
        // Fire-and-forget POST that asks the server to drop an authorization code after use. The
        // outcome is only logged, and the Call is returned for cancelling.
        Log.d(TAG, "deleServerCode authCode = " + code + ", clientId = " + clientId);
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("client_id", clientId)
                .build();
        String  url = OAuthConstants.DELE_CODE_API;
        Request request = new Request.Builder()
                .url(url)
                .post(body).build();

        Call call = OAuthSdk.mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Log.d(TAG, StringUtils.builder("deleServerCode onFailure ").append(e.getMessage()).toString());
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                Log.d(TAG, "deleServerCode onResponse " + response);
                Log.d(TAG, "deleServerCode response.code()==" + response.code());
                response.close();
            }
        });

        return call;

    }

    /**
     * Posts {"token": token} as JSON. Only an HTTP 200 reply reaches the listener, as the parsed
     * body. Network failures, other statuses and unparsable bodies are only logged, so the
     * listener may never be called.
     */
    public Call checkAccessToken(String token, final CheckTokenListener listener) {
        Log.d(TAG, "checkAccessToken");
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                postParam.toString());
        String url = OAuthConstants.GET_USERID_BY_TOKEN_API;
        Request request = new Request.Builder()
                .url(url).addHeader("Content-Type", "application/json")
                .post(body).build();

        Call call = OAuthSdk.mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Log.d(TAG, StringUtils.builder("checkAccessToken onFailure ").append(e.getMessage()).toString());
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                try {
                    int code = response.code();
                    Log.d(TAG, "checkAccessToken response.code()==" + code);
                    if (code == 200) {
                        String responseBody = response.body().string();
                        Log.d(TAG, "checkAccessToken body = " + responseBody);
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (listener != null) {
                            listener.onSuccess(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }

            }

        });
        return call;
    }

    /**
     * Wipes both the stored and the cached tokens; the next getter call reloads from the now-empty
     * preferences.
     */
    public void clearToken() {
        OauthPreferenceUtil.clear(context);
        accessToken = null;
        refreshToken = null;
    }

    /**
     * Keeps the application context instead of the one passed in, so this long-lived singleton
     * does not hold on to an Activity; mContext must not be null.
     */
    public void setContext(Context mContext) {
        this.context = mContext.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 请求token
     * @param authCode 授权码
     * @param codeVerifier code verifier
     * @param redirectUri  地址
     * @param listener    回调
     * @return call
     */
    public Call requestToken(final String authCode, String codeVerifier, String redirectUri, final TokenListener listener) {
        // Read once, so the request body and the later deleServerCode call use the same client id.
        final String client_id = OAuthSdk.mClientId;
        // Authorization-code grant with PKCE: codeVerifier must be the value whose SHA-256
        // challenge was sent when the code was obtained.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", authCode)
                .add("redirect_uri", redirectUri)
                .add("client_id", OAuthSdk.mClientId)
                .add("code_verifier", codeVerifier)
                .add("is_callback_code","1")
                .build();

        String url = OAuthConstants.GET_TOKEN_API;
        Request request = new Request.Builder()
                .url(url)
                .post(body).build();

        Call call = OAuthSdk.mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                // Skips logging when the exception message is null or empty.
                try{
                    if(!TextUtils.isEmpty(e.getMessage()))
                    Log.e(TAG, e.getMessage());
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                if (call.isCanceled()) {
                    Log.d(TAG, "user cancelled");
                    if (listener != null) {
                        listener.onError(5, "user cancelled");
                    }
                } else {
                    if (listener != null) {
                        listener.onError(1, e.getMessage());
                    }
                }

            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                int code = response.code();
                Log.d(TAG, "response.code()==" + code);
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    if (null != listener) {
                        listener.onError(code, body);
                    }
                } else {
                    if (code == 200) {
                        try {
                            // The deletion request for the used code is sent before the reply is
                            // parsed, so it goes out even if parsing then fails.
                            deleServerCode(authCode, client_id);
                            JSONObject jsonObject = new JSONObject(body);
                            String token = jsonObject.optString("access_token");
                            String resfreshToken = jsonObject.optString("refresh_token");
                            long expire = jsonObject.optLong("expires_in");
                            TokenResult tokenResult = new TokenResult();
                            tokenResult.setAccessToken(token);
                            tokenResult.setExpire(expire);
                            tokenResult.setRefreshToken(resfreshToken);
                            // Tokens are stored before onSuccess, so the listener can already read
                            // them through the getters.
                            storeToken(tokenResult);
                            if (null != listener) {
                                listener.onSuccess(tokenResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onError(3, e.getMessage());
                            }
                        }
                    }
                }
            }

        });
        return call;
    }

}
