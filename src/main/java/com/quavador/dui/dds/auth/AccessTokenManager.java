/*
 * Manages an OAuth access token: it swaps an authorization code for a token, then keeps the token
 * fresh on a background handler thread. start() leads to requestToken(), whose success stores the
 * token, saves refresh and expiry times in LocalKeysStore and starts a 60-second check timer. Each
 * tick runs checkRefreshToken(), which calls refreshForInit() once half the expiry period has
 * passed since the last refresh. Failed requests and refreshes are re-posted on the same thread
 * with a linear backoff. Every in-flight Call is kept in requestTasks so clearTasks() can cancel
 * them all and stop the timer.
 */
package com.quavador.dui.dds.auth;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.oauth.AuthorizationManager;
import com.quavador.dui.oauth.CheckTokenListener;
import com.quavador.dui.oauth.OAuthSdk;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;
import com.quavador.libcomm.business.call.AuthCallUtil;
import com.quavador.libcomm.business.topic.AuthTopicUtil;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * AccessTokenManager
 * @description: access_token 管理类
 */
public class AccessTokenManager {
    /**
     * Ceiling for refresh retries; the refresh gives up once the counter goes above it, so 50
     * retries are scheduled and the 51st failure publishes 70623.
     */
    public static final int MAX_REFRESH_RETRY_COUNT = 50;
    /**
     * Ceiling for code-exchange retries; the 51st consecutive failure is reported to the caller's
     * listener instead of being retried.
     */
    public static final int MAX_REQUEST_RETRY_COUNT = 50;

    public static final String TAG = "oauth-TokenManager";
    /**
     * Period in milliseconds between scheduled refresh checks, and also the first delay after the
     * timer starts.
     */
    public static final long CHECK_TIME = 60000;

    /**
     * Application context saved by getInstance(); checkRefreshToken() uses it to initialize
     * OAuthSdk again when the SDK has no context.
     */
    public static Context mContext;

    public InnerThread mInnerThread = new InnerThread();
    /**
     * Non-null only while the check timer is scheduled; startRefreshTokenTimer() relies on this so
     * the loop is never started twice.
     */
    public Runnable mCheckRefreshRunnable;
    public int mRefreshRetryCount = 0;
    /**
     * Wall-clock milliseconds of the last successful token result, or -1 when none is known;
     * checkRefreshToken() reloads it from storage.
     */
    public long lastRefreshTime = -1;

    /**
     * 授权请求任务，用于结束操作
     */

    public ArrayList<Call> requestTasks = new ArrayList<>();

    /**
     * Counts code-exchange failures and sets the backoff delay; only start() resets it, not
     * clearTasks().
     */
    public int mRequestRetryCount = 0;

    /**
     * Created eagerly, so every caller shares one manager, one handler thread and one task list.
     */
    public static AccessTokenManager mInstance = new AccessTokenManager();


    /**
     * Keeps the application context rather than the caller's context, so an Activity is not held
     * by this static field.
     */
    public static AccessTokenManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        return mInstance;
    }

    /**
     * 清除授权任务引用信息
     * 清除操作进行后，请求、刷新接口无效
     */
    public void clearTasks() {
        // Stopping the timer clears every pending runnable on the handler, including scheduled
        // retries, so no old loop keeps running after the tasks are cancelled.
        stopRefreshTokenTimer();
        resetRetryCount();
        synchronized (requestTasks) {
            for (Call call : requestTasks) {
                call.cancel();
            }
            requestTasks.clear();
        }
    }

    /**
     * 清除 token
     */
    public void clearToken() {
        Logger.logDebugObjects(TAG, "clearToken...");
        AuthorizationManager.getInstance().clearToken();
    }

    /**
     * 销毁对象，释放资源
     */
    public synchronized void release() {
        // Quits the handler thread first, so pending delayed runnables are dropped; a later post()
        // creates a new thread.
        mInnerThread.release();
        clearTasks();
    }

    /**
     * 由授权码换取 token
     * 成功之后回调结果并开启定时刷新 token
     *
     * @param authToken         授权码
     */
    public synchronized void start(String authToken, String codeVerifier, String redirectUrl, TokenListener tokenListener) {
        // Cancels any earlier exchange or refresh before the new code is used, so two token flows
        // never run at the same time.
        clearTasks();
        mRequestRetryCount = 0;
        requestToken(authToken, codeVerifier, redirectUrl, tokenListener);
    }

    private void resetRetryCount() {
        Logger.logInfoObjects(TAG, "reset retryCount");
        mRefreshRetryCount = 0;
    }

    /**
     * 定时刷新线程
     */
    private class InnerThread {

        public HandlerThread mHandlerThread;
        public Handler mHandler;
        /**
         * Guards creating the thread and posting, so two threads posting at once still create only
         * one HandlerThread.
         */
        public Object mLocakObj = new Object();

        private void initHandlerThread() {
            Logger.logInfoObjects("buslog", "init inner thread...");
            mHandlerThread = new HandlerThread("dds-TokenManager");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            Logger.logInfoObjects("buslog", "init inner thread success...");
        }

        private void post(Runnable runnable, long delayTime) {
            synchronized (mLocakObj) {
                if (mHandlerThread == null) {
                    initHandlerThread();
                }
                if (mHandler != null) {
                    // postDelayed goes to this thread's Looper, so timer ticks and retries all run
                    // one after another on one thread.
                    mHandler.postDelayed(runnable, delayTime);
                }
            }
        }

        private void release() {
            Logger.logDebugObjects(TAG, "release InnerThread");
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
            // Set to null even after quit(), so the null check in post() sees the released state
            // and builds a fresh thread.
            mHandlerThread = null;
            mHandler = null;

        }
    }

    /**
     * 请求 token 接口
     * 用于由鉴权码换取 access_token
     */
    private void requestToken(final String authCode, final String codeVerifier, final String redirectUri, final TokenListener tokenListener) {
        // All three values are needed for the exchange; if any is empty, onError gets 404 straight
        // away and nothing is queued.
        if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(codeVerifier) && !TextUtils.isEmpty(redirectUri)) {
            Call call = AuthorizationManager.getInstance().requestToken(authCode, codeVerifier, redirectUri, new TokenListener() {

                @Override
                public void onError(final int errorId, String error) {
                    Logger.logInfoObjects(TAG, "requestToken error, errorId = " + errorId + ", error = " + error);
                    try {
                        JSONObject obj = new JSONObject(error);
                        String errorDescription = obj.optString("error_description");

                        // A "wrong_code" reply stops all retries, since sending the same code
                        // again cannot succeed; any other error, or a body that is not JSON, falls
                        // through to the retry path.
                        if ((TextUtils.equals(errorDescription, "wrong_code"))) {
                            clearTasks();
                            tokenListener.onError(errorId, error);
                            Logger.logInfoObjects(TAG, "retry request onError by wrong_code, return...");
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mRequestRetryCount++;
                    // The counter is raised before this check, so the delays grow 2 s, 4 s, 6 s
                    // and so on; the third failure waits 3 * 2000 = 6000 ms.
                    if (mRequestRetryCount > MAX_REQUEST_RETRY_COUNT) {
                        clearTasks();
                        tokenListener.onError(errorId, error);
                        Logger.logInfoObjects(TAG, "retry requestToken onError by max retry count, return...");
                        return;
                    }

                    mInnerThread.post(new Runnable() {
                        @Override
                        public void run() {

                            Logger.logDebugObjects(TAG, "retry requestToken, count = " + mRequestRetryCount);
                            // The retry sends the same code, verifier and redirect URI again, and
                            // its own Call is added to requestTasks.
                            requestToken(authCode, codeVerifier, redirectUri, tokenListener);
                        }
                    }, mRequestRetryCount * 2000L);

                }

                @Override
                public void onSuccess(TokenResult result) {

                    Logger.logDebugObjects(TAG, "requestToken :: expirein = " + result.getExpire() + " :: date = " + new Date(result.getExpire()));

                    /* 更新 access token */
                    updateAccessToken(result);
                    // The time is saved right after the token is stored, so the periodic check
                    // measures from this success.
                    updateLastRefreshTime(result);

                    Logger.logInfoObjects(TAG, "request token success; lastRefreshTime = " + lastRefreshTime);

                    tokenListener.onSuccess(result);

                    /* 开启定时刷新 */
                    startRefreshTokenTimer();

                    // This resets the refresh counter only; mRequestRetryCount keeps its value
                    // until the next start().
                    resetRetryCount();

                    Logger.logInfoObjects(TAG, "request token success end");
                }
            });
            synchronized (requestTasks) {
                requestTasks.add(call);
            }
        } else {
            Logger.logErrorObjects(TAG, "requestToken params is null, return...");
            tokenListener.onError(404, "params is null");
        }

    }

    /**
     * 刷新 token 接口
     * 用于由 refresh_token 刷新 access_token
     */
    private void refreshToken() {
        Logger.logInfoObjects(TAG, "refresh token");
        AuthorizationManager authorizationManager = AuthorizationManager.getInstance();
        String refreshToken = authorizationManager.getRefreshToken();
        // With no refresh token there is nothing to send, but "refresh finished" is still
        // published so listeners do not wait for ever.
        if (TextUtils.isEmpty(refreshToken)) {
            Logger.logWarn(TAG, "refresh token is null , please request token first!");
            sendTokenRefreshFinishResult();
            return;
        }
        Call call = authorizationManager.refreshToken(refreshToken, new TokenListener() {
            @Override
            public void onError(final int errorId, String error) {
                Logger.logInfoObjects(TAG, "refreshToken error, errorId = " + errorId + ", error = " + error);

                try {
                    JSONObject obj = new JSONObject(error);
                    String errorDescription = obj.optString("error_description");

                    // The server rejected the refresh token itself, so the stored token is cleared
                    // and error 70624 is published without a retry.
                    if (TextUtils.equals(errorDescription, "invalid_refresh_token")) {
                        clearToken();
                        resetRetryCount();

                        AuthTopicUtil.publishTokenRefreshFail(DDS.getInstance().getAgent().getBusClient(), 70624, error);
                        Logger.logInfoObjects(TAG, "refreshToken onError by invalid_refresh_token, return...");
                        return;
                    }

                    mRefreshRetryCount++;
                    if (mRefreshRetryCount > MAX_REFRESH_RETRY_COUNT) {
                        resetRetryCount();
                        AuthTopicUtil.publishTokenRefreshFail(DDS.getInstance().getAgent().getBusClient(), 70623, error);
                        Logger.logInfoObjects(TAG, "retry refreshToken onError by max retry count, return...");
                        return;
                    }

                    // Each retry calls refreshToken() again, which reads the refresh token afresh
                    // from AuthorizationManager; this call sits inside the try, so a body that is
                    // not JSON schedules no retry.
                    mInnerThread.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebugObjects(TAG, "retry refreshToken, count = " + mRefreshRetryCount);
                            refreshToken();
                        }
                    }, mRefreshRetryCount * 2000L);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(TokenResult result) {
                Logger.logErrorObjects(TAG, "refreshToken :: expirein = " + result.getExpire() + " :: date = " + new Date(result.getExpire()));

                /* 更新 access token */
                updateAccessToken(result);

                // Records the refresh time before "finish" is published, so a check that runs next
                // sees a fresh timestamp.
                updateLastRefreshTime(result);

                /* 发送刷新成功 */
                sendTokenRefreshFinishResult();

                Logger.logInfoObjects(TAG, "refresh token success; lastRefreshTime = " + lastRefreshTime);

                resetRetryCount();

                Logger.logInfoObjects(TAG, "refresh token success end");
            }
        });
        synchronized (requestTasks) {
            requestTasks.add(call);
        }
    }

    /**
     * Tells other bus clients that a refresh has ended, whether a new token arrived or there was
     * no refresh token to use.
     */
    private void sendTokenRefreshFinishResult() {

        AuthTopicUtil.publishTokenRefreshFinish(DDS.getInstance().getAgent().getBusClient());
    }

    private void startRefreshTokenTimer() {
        Logger.logInfoObjects(TAG, "startRefreshTokenTimer : ");
        if (mCheckRefreshRunnable == null) {
            // The runnable posts itself again after each check, which makes a fixed 60-second loop
            // until stopRefreshTokenTimer() sets the field to null.
            mCheckRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "checkRefreshToken...");
                    checkRefreshToken(false);
                    if (mCheckRefreshRunnable == this) {
                        mInnerThread.post(mCheckRefreshRunnable, CHECK_TIME);
                    }
                }
            };
            mInnerThread.post(mCheckRefreshRunnable, CHECK_TIME);
        }
    }

    private void stopRefreshTokenTimer() {
        Logger.logInfoObjects(TAG, "stopRefreshTokenTimer : " + (mCheckRefreshRunnable == null));
        if (mInnerThread.mHandler != null) {
            // Passing null removes every callback and message on the handler, not just the
            // timer runnable.
            mInnerThread.mHandler.removeCallbacksAndMessages(null);
        }
        mCheckRefreshRunnable = null;
    }


    /**
     * Sends a valid token on to the bus client and starts the timer; a missing or empty token
     * instead cancels everything and starts a full refresh. Exceptions are swallowed, so callers
     * go on either way.
     */
    private synchronized void updateAccessToken(TokenResult result) {
        try {
            if (result == null || TextUtils.isEmpty((result.getAccessToken()))) {
                Logger.logErrorObjects(TAG, "unknown error, will do refresh for reset");
                clearTasks();
                refreshForInit();
            } else {
                String accessToken = result.getAccessToken();
                BusClient busClient = DDS.getInstance().getAgent().getBusClient();
                // The token is passed to other bus clients through AuthCallUtil; it is not
                // published as a topic.
                AuthCallUtil.callAuthUpdateAccessToken(busClient, accessToken);
                // token values are masked so they never reach the log
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "accessToken is " + (TextUtils.isEmpty(AuthorizationManager.getInstance().getAccessToken()) ? "empty" : "***"));
                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "refreshToken is " + (TextUtils.isEmpty(AuthorizationManager.getInstance().getRefreshToken()) ? "empty" : "***"));
                // This is idempotent, so requestToken's onSuccess calling it again does not create
                // a second loop.
                startRefreshTokenTimer();
                AuthTopicUtil.publishTokenRefreshFinish(busClient);
                Logger.logInfoObjects(TAG, "update AccessToken success end");
            }
        } catch (Exception e) {

        }
    }

    private void updateLastRefreshTime(TokenResult tokenResult) {
        // The time is taken locally, not from the server, so the half-expiry test later compares
        // it with the same clock.
        lastRefreshTime = System.currentTimeMillis();

        try {
            Logger.logDebugObjects(TAG, "updateLastRefreshTime => " + lastRefreshTime + ", K_EXPIRE_TIME => " + (tokenResult.getExpire()
                    * 1000L));
            // Stored as getExpire() * 1000; for example getExpire() of 7200 is saved as "7200000".
            // checkRefreshToken() halves this value to get its threshold.
            LocalKeysStore.getInstance().saveKey("/local_keys/oauth/expire_time", "" + tokenResult.getExpire() * 1000L);
            LocalKeysStore.getInstance().saveKey("/local_keys/oauth/refresh_time", "" + lastRefreshTime);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }


    /**
     * Asks the server whether the current token is still valid and starts a refresh when the
     * reply's code is not "0"; network errors are only logged.
     */
    public void checkAccessToken() {
        try {
            Logger.logInfoObjects(TAG, "checkAccessToken");
            // Returns without a check until OAuthSdk has a context, because AuthorizationManager
            // depends on it.
            if (OAuthSdk.mContext == null) {
                Logger.logInfoObjects(TAG, "OAuthSdk.getContext() is null, return...");
                return;
            }
            AuthorizationManager authorizationManager = AuthorizationManager.getInstance();

            String accessToken = authorizationManager.getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                Logger.logWarn(TAG, "accessToken token is null , return...");
                return;
            }
            authorizationManager.checkAccessToken(accessToken, new CheckTokenListener() {
                @Override
                public void onError(int errorId, String error) {
                    Logger.logWarn(TAG, "checkAccessToken errorId = " + errorId + ", error = " + error);
                }

                @Override
                public void onSuccess(JSONObject resultObj) {
                    Logger.logDebugObjects(TAG, "checkAccessToken resultObj = " + resultObj);
                    String code = resultObj.optString("code");
                    if (!TextUtils.equals("0", code)) {
                        // Any code except "0", even a missing one read as "", counts as invalid
                        // and restarts the refresh flow.
                        refreshForInit();
                    }

                }
            });
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }


    /**
     * 刷新 token 逻辑
     * 1、初始化检查时直接刷新
     * 2、如果没有刷新时间戳或过期时间则直接刷新
     * 3、距上次刷新的时间不大于 0 或不小于 1/2 过期时间时刷新，否则丢弃
     *
     * @param isCheckByInit true：初始化时直接刷新 ； false ：使用本地时间戳判断刷新时机
     */
    public synchronized boolean checkRefreshToken(boolean isCheckByInit) {
        try {
            Logger.logDebugObjects(TAG, "checkRefreshToken isCheckByInit = " + isCheckByInit);

            // Initializes OAuthSdk again from the client id saved in storage, so a timer tick
            // after the SDK lost its context can still refresh.
            if (OAuthSdk.mContext == null) {
                String authCallClient = LocalKeysStore.getInstance().getString("/local_keys/oauth/auth_type_cliendId", "");
                OAuthSdk.initialize(mContext, authCallClient, "dds");
            }

            // The stored strings are parsed here; a value that is not a number throws, lands in
            // the silent catch, and the method returns false.
            lastRefreshTime = Long.valueOf(LocalKeysStore.getInstance()
                    .getString("/local_keys/oauth/refresh_time", "-1"));

            long expireTime = Long.valueOf(LocalKeysStore.getInstance()
                    .getString("/local_keys/oauth/expire_time", "-1"));

            if (isCheckByInit) {

                Logger.logDebugObjects(TAG, "checkRefreshToken startRefreshTokenTimer for init");
                Logger.logDebugObjects(TAG, "do publish token_refresh.finish");
                refreshForInit();
                return true;
            }

            // A missing timestamp means the age of the token is unknown, so it is refreshed
            // without delay.
            if (lastRefreshTime == -1 || expireTime == -1) {
                Logger.logErrorObjects(TAG, "refresh anyway !!! checkTokenForRefresh lastRefreshTime = " + lastRefreshTime + " --- expireTime = " + expireTime);
                refreshForInit();
                return true;
            }

            long t = System.currentTimeMillis() - lastRefreshTime;


            Logger.logDebugObjects(TAG, "checkTokenForRefresh: " + "System.currentTimeMillis() => " + System.currentTimeMillis() + " lastRefreshTime =" + lastRefreshTime + "; t = "
                    + t + "; CHECK_TIME = " + CHECK_TIME + "; expireTime = " + expireTime + "; expireTime - PRE_REFRESH_TIME = " + (expireTime / 2));

            // With expireTime 7200000 the threshold is 3600000: a gap of 4000000 ms refreshes and
            // a gap of 1000000 ms drops. A gap of zero or less means the clock went back, which
            // also forces a refresh.
            if (t <= 0 || t >= (expireTime / 2)) {
                Logger.logDebugObjects(TAG, "checkTokenForRefresh call refreshForInit");
                refreshForInit();
                return true;
            }

            Logger.logDebugObjects(TAG, "checkRefreshToken end, drop...");
        } catch (Exception e) {
        }
        // Returns true only when a refresh was started; a dropped check or any exception gives
        // false.
        return false;
    }

    /**
     * Restarts the refresh cycle: earlier calls are cancelled and the retry count reset, then a
     * refresh is sent and the timer rescheduled.
     */
    public synchronized void refreshForInit() {
        Logger.logDebugObjects(TAG, "refreshForInit");
        // clearTasks() also stops the timer and sets its runnable to null, so the
        // startRefreshTokenTimer() below always makes and posts a new loop.
        clearTasks();
        refreshToken();
        startRefreshTokenTimer();
    }
}
