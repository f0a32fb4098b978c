/*
 * Binds the device to a user account and keeps that user as JSON under "userBean" in the SP_DLA
 * preferences. bind returns a QR code bitmap for the user to scan. If no user is stored yet, it
 * polls the scanLogin service on one background thread until a user arrives, stores it, sends a
 * delete call and reports the user through the BindCallback. init must run before any other
 * method, because each one reads the context or config. unbind asks the account service to drop
 * the binding and clears the stored user on success, while release stops polling.
 */
package com.quavador.dla.bind;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dla.DLAConfig;
import com.quavador.dla.DLAUnbindListener;
import com.quavador.dla.bean.UserBean;
import com.quavador.dla.http.HttpCallback;
import com.quavador.dla.http.HttpClient;
import com.quavador.dla.http.HttpResult;
import com.quavador.dla.storage.PrefStore;
import com.quavador.json.JsonSerializer;
import com.quavador.system.SystemMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BindManager {
    private DLAConfig config;
    Context context;

    public final void init(Context context, DLAConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Callback from the latest bind; notifyListener invokes it on bind's own thread when a user is
     * already stored, otherwise on the polling thread.
     */
    private BindCallback callback;

    /**
     * Returns the QR bitmap whether or not a user is bound; when one is already stored, the
     * callback fires with true before the bitmap is built.
     */
    public final Bitmap bind(BindCallback callback) {
        Log.i("DLABind", "bind");
        this.callback = callback;
        boolean valid = hasUserBean();
        Log.e("DLABind", "is valid " + valid);
        if (!valid) {
            Log.i("DLABind", "startLoopGetTask");
            startLoopGetTask();
        } else {
            notifyListener(true);
        }
        // LinkedHashMap keeps deviceId, productId, clientId in this insertion order when the QR
        // url is built; deviceId is "" if no device name is stored.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("deviceId", PrefStore.of(context, "SP_DLA").getStringOrEmpty("deviceName"));
        params.put("productId", config.getProductId());
        params.put("clientId", config.getClientId());
        String url = SystemMessageHandler.getQRCodeUrl(config.getQRCodeUrl(), params);
        return SystemMessageHandler.generate(url, config.getQRCodeWidth(), config.getQRCodeHeight());
    }

    public final boolean isBound() {
        return hasUserBean();
    }

    /**
     * With no stored user it reports success without any request. Otherwise it sends a DELETE with
     * the access token as the Authorization header and userId and deviceName as the query. The
     * local user is cleared only in onSuccess, so a failed request leaves isBound true.
     */
    public final void unbind(final DLAUnbindListener listener) {
        if (loadUserBean() != null) {
            String accessToken = loadUserBean().getAccessToken();
            final Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", accessToken);
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("userId", loadUserBean().getUserId());
            queryMap.put("deviceName", PrefStore.of(context, "SP_DLA")
                    .getString("deviceName", ""));
            // The account service: the setting SP_DLA "accountServer", else the platform's.
            String accountServer = PrefStore.of(context, "SP_DLA")
                    .getString("accountServer", "https://account.voiceplatform.example");
            String url = SystemMessageHandler.getQRCodeUrl(accountServer + "/dcas/v1/deviceBinding", queryMap);
            HttpClient.getInstance().deleteAsync(url, headers, new HttpCallback() {
                @Override
                public void onSuccess(byte[] bytes, int status) {
                    Log.d("DLABind", "unbindDevice onSuccess " + new String(bytes));
                    clearUserRecord(listener);
                }

                @Override
                public void onError(int status, String msg) {
                    Log.e("DLABind", "onError: " + status + " msg : " + msg);
                    if (listener != null) {
                        listener.onError(status, msg);
                    }
                }
            });
        } else if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Stores an empty string rather than removing the key; loadUserBean treats empty as no user,
     * so isBound becomes false.
     */
    public final void clearUserRecord(DLAUnbindListener listener) {
        Log.e("DLABind", "clear user record");
        PrefStore.of(context, "SP_DLA").putString("userBean", "");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Query shared by the scanLogin get and delete calls; app_id is the config's API key, and
     * device_id is the stored device name or "".
     */
    final Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", config.getApiKey());
        params.put("device_id", PrefStore.of(context, "SP_DLA").getString("deviceName", ""));
        return params;
    }

    /**
     * Non-null only while polling; cancelTask shuts it down and nulls it.
     */
    private ScheduledExecutorService scheduler;

    private boolean hasUserBean() {
        UserBean userBean = loadUserBean();
        Log.d("DLABind", "bindUserData is -> " + (userBean != null ? userBean.toString() : "empty"));
        return userBean != null;
    }

    /**
     * Does nothing while no user is stored; otherwise it calls the callback and then stops
     * polling, so the callback fires at most once per poll run.
     */
    private void notifyListener(boolean useLocalBeanForAudioPut) {
        UserBean userBean = loadUserBean();
        if (userBean == null) {
            return;
        }
        Log.d("DLABind", "userBean is -> " + userBean.toString());
        if (callback != null) {
            callback.onBound(userBean, useLocalBeanForAudioPut);
        }
        cancelTask();
    }

    /**
     * Parses the stored JSON on each call; it returns null when the key is missing or holds an
     * empty string.
     */
    public final UserBean loadUserBean() {
        String userStr = PrefStore.of(context, "SP_DLA").getString("userBean", "");
        if (TextUtils.isEmpty(userStr)) {
            return null;
        }
        return JsonSerializer.getInstance().fromJson(userStr, UserBean.class);
    }

    private void startLoopGetTask() {
        // Stops any earlier poller first, so a repeated bind never leaves two loops running; the
        // new loop starts at once and repeats every 3000 ms.
        cancelTask();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The binding service: the setting SP_DLA "apiServer", else the platform's.
        final String scanLogin = PrefStore.of(context, "SP_DLA")
                .getString("apiServer", "https://api.voiceplatform.example") + "/mobile-app/api/scanLogin";
        //循环获取登录数据
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Cancels requests tagged with the get url before issuing a new synchronous get
                // from this thread.
                HttpClient.getInstance().cancelByTag(scanLogin + "/get");
                Log.i("DLABind", "start scan login");
                HttpResult result = HttpClient.getInstance().getSync(scanLogin + "/get", buildParams());
                Log.d("DLABind", "http get result is -> " + result);
                // A tick counts as bound only for HTTP 200 with JSON errcode 0 and non-empty data;
                // optInt also yields 0 when errcode is absent. Anything else waits for the next
                // tick.
                if (result != null && result.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        int errcode = jsonObject.optInt("errcode");
                        String data = jsonObject.optString("data");
                        if (errcode == 0 && !TextUtils.isEmpty(data)) {
                            // The data string is stored exactly as received and parsed later by
                            // loadUserBean.
                            PrefStore.of(context, "SP_DLA").putString("userBean", data);
                            Log.d("DLABind", "scanLoginDelete");
                            //检测到有数据，再调用一次删除接口
                            HttpClient.getInstance().cancelByTag(scanLogin + "/delete");
                            // The delete call's outcome is only logged; a failure does not undo
                            // the stored user.
                            HttpClient.getInstance().getAsync(scanLogin + "/delete", buildParams(), new HttpCallback() {
                                @Override
                                public void onError(int status, String msg) {
                                    super.onError(status, msg);
                                    Log.d("DLABind", "scanLoginDelete onError code : " + status + " msg : " + msg);
                                }

                                @Override
                                public void onSuccess(byte[] result, int status) {
                                    Log.d("DLABind", "scanLoginDelete onSuccess ");
                                    super.onSuccess(result, status);
                                }
                            });
                            // false: the user came from this scan, not from storage present when
                            // bind began.
                            notifyListener(false);
                        }
                    } catch (JSONException e) {
                        // A malformed body is printed and the loop keeps polling.
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing when no poller exists, so release and repeated calls need no checks.
     */
    private void cancelTask() {
        Log.i("DLABind", "cancelTask");
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public final void release() {
        Log.i("DLABind", "release");
        cancelTask();
    }
}
