/*
 * Receives DDS agent messages and drives the init and auth state of the DDS instance behind its
 * InitTask. Kernel-ready, hybrid-missing and token-refresh messages set the init status, count
 * down the init latch and notify the init listener. local_auth.finish, sys.token.invalid and
 * token_refresh.fail set the auth status and call the auth listener. When a refresh token exists
 * and INIT_WAIT_OAUTH_REFRESH_TOKEN is set, completion moves from kernel-ready to a later
 * token_refresh message. Listeners treat only init status 2 as success.
 */
package app.bus.node.dds;

import android.text.TextUtils;

import app.costtime.LocalKeysStore;
import app.audio2.VersionLogger;
import app.bus2.Logger;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.dui.dds.auth.AccessTokenManager;
import com.quavador.dui.dds.utils.AuthUtil;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.dui.oauth.AuthorizationManager;
import com.quavador.dui.oauth.OAuthSdk;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DdsMessageObserver implements MessageObserver {
    /**
     * The InitTask whose dds field is the DDS instance that every branch reads and updates.
     */
    public final DDS.InitTask dds;

    public DdsMessageObserver(DDS.InitTask dds) {
        this.dds = dds;
    }

    @Override
    public void onMessage(String agentName, String message) {
        Logger.logDebugObjects("DDS", "agent: " + agentName);

        // May be null. Each sticky removal below checks for that, and the rest of the handling
        // runs either way.
        BusClient busClient = DDS.busClientOf(dds.dds);

        // Init ends here with status 1, so listeners receive false. The latch is still released so
        // that waiters do not block.
        if (agentName.equals("sys.hybrid.missing")) {
            if (busClient != null) {
                busClient.removeSticky(agentName);
            }

            DDS.setInitStatus(dds.dds, 1);
            DDS.getInitLatch(dds.dds).countDown();
            Logger.logUserOutput("DDS", "ddsInitListener.onInitComplete result =",
                    DDS.initStatusOf(dds.dds) == 2);
            DDS.InitTask.notifyInitCompleteFor(dds, DDS.initStatusOf(dds.dds));
        } else if (agentName.equals("sys.kernel.ready")) {
            VersionLogger.logVersion();

            // Milliseconds elapsed from the DDS start time until kernel ready.
            Logger.logDebugObjects("DDS",
                    "STARTUP.COST " + (System.currentTimeMillis() - DDS.getStartTime(dds.dds)));
            // Clears the sticky copy of this topic on the bus.
            if (busClient != null) {
                busClient.removeSticky(agentName);
            }
            String authType = LocalKeysStore.getInstance().getString("/local_keys/auth_type", "");
            String refreshToken = AuthorizationManager.getInstance().getRefreshToken();
            boolean needWaitRefreshToken =
                    PlayerConfig.getInstance().getBooleanConfig("INIT_WAIT_OAUTH_REFRESH_TOKEN");
            // the refresh token itself is not written to the log
            Logger.logInfoObjects("DDS", "kernel.ready auth_type = " + authType
                    + ", refreshToken = " + (TextUtils.isEmpty(refreshToken) ? refreshToken : "***") +
                    ", needWaitRefreshToken = " + needWaitRefreshToken);

            // Only quavador_id auth with a stored refresh token starts the token check. Any other
            // auth type goes straight to completion below.
            if (TextUtils.equals(authType, "quavador_id") && !TextUtils.isEmpty(refreshToken)) {
                Logger.logDebugObjects("DDS", "start refreshToken timer...");
                String clientId = LocalKeysStore.getInstance().getString("/local_keys/oauth/auth_type_cliendId", "");
                OAuthSdk.initialize(dds.dds.mContext, clientId, "dds");
                AccessTokenManager.getInstance(dds.dds.mContext).checkRefreshToken(true);
                // Status 3 keeps the latch held and leaves the listener uncalled. A later
                // token_refresh.finish or token_refresh.fail turns 3 into 2 and completes init.
                if (needWaitRefreshToken) {
                    DDS.setInitStatus(dds.dds, 3);
                    Logger.logDebugObjects("DDS", "wait refresh token...");
                    return;
                }
            }
            // Normal completion. The status is set before the latch is released, so it is already
            // 2 when waiters resume.
            DDS.setInitStatus(dds.dds, 2);
            DDS.getInitLatch(dds.dds).countDown();
            Logger.logDebugObjects("DDS", "sys.kernel.ready countdown latch");
            Logger.logDebugObjects("DDS", "onInitComplete = " + true);
            Logger.logUserOutput("DDS", "ddsInitListener.onInitComplete result =",
                    DDS.initStatusOf(dds.dds) == 2);
            DDS.InitTask.notifyInitCompleteFor(dds, DDS.initStatusOf(dds.dds));
        } else if (agentName.equals("local_auth.finish")) {
            // Without an auth listener the result is dropped, and the auth status stays unchanged.
            if (DDS.InitTask.getAuthListener(dds) == null) {
                // return if ddsAuthListener is Null
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(message);
                String errorStatus = jsonObj.optString("state");
                // Only the states "success" and "failed" are handled. Any other state, or a
                // missing one, does nothing.
                if (TextUtils.equals(errorStatus, "success")) {
                    DDS.setAuthStatus(dds.dds, 2);
                    Logger.logUserOutput("DDS", "ddsAuthListener.onAuthSuccess");
                    DDS.InitTask.getAuthListener(dds).onAuthSuccess();
                } else if (TextUtils.equals(errorStatus, "failed")) {
                    String errId = jsonObj.optString("errId");
                    String error = jsonObj.optString("error");
                    Logger.logFatalObjects("DDS", new StringBuilder()
                            .append("\n==================================================")
                            .append("\n====================授权失败=======================")
                            .append("\n=============apk 版本 -> " + AuthUtil.getBuildVariant(dds.dds.mContext))
                            .append("\n============apk SHA256-> " + AuthUtil.getKeyHash(dds.dds.mContext))
                            .append("\n============apk packageName -> " + dds.dds.mContext.getPackageName())
                            .append("\n============errorId -> " + errId)
                            .append("\n============errorInfo -> " + error)
                            .append("\n==================================================")
                            .toString());

                    // Auth status is set to 0 before the listener hears of the failure, just as
                    // success sets 2 first.
                    DDS.setAuthStatus(dds.dds, 0);
                    DDS.InitTask.getAuthListener(dds).onAuthFailed(errId, error);
                    Logger.logUserOutput("DDS", "ddsAuthListener.onAuthFailed result =", errId);
                }
            } catch (JSONException e) {
                // For malformed JSON the error is printed and the listener is not called.
                AIJavaException.printException(e);
            }
        } else if (agentName.equals("sys.token.invalid")) {
            Logger.logFatalObjects("DDS", agentName + ", will call refreshForInit");
            // access token is invalid, will call refresh
            AccessTokenManager.getInstance(dds.dds.mContext).refreshForInit();

            // The refresh above starts before this check, so it runs even when no auth listener is
            // set.
            if (DDS.InitTask.getAuthListener(dds) == null) {
                // return if ddsAuthListener is Null
                Logger.logFatalObjects("DDS", "ddsAuthListener is null return");
                return;
            }

            DDS.setAuthStatus(dds.dds, 0);
            Logger.logUserOutput("DDS", "ddsAuthListener.onAuthFailed result = 070611, " +
                    "access token is invalid");
            DDS.InitTask.getAuthListener(dds).onAuthFailed("070611", "access token is invalid");
        } else if (agentName.equals("token_refresh.finish")) {
            Logger.logDebugObjects("DDS", "token_refresh.finish isInitComplete = " +
                    DDS.initStatusOf(dds.dds));
            // Acts only when kernel-ready deferred completion with status 3. Otherwise this
            // message only logs.
            if (DDS.initStatusOf(dds.dds) == 3) {
                DDS.setInitStatus(dds.dds, 2);
                DDS.getInitLatch(dds.dds).countDown();
                Logger.logDebugObjects("DDS", "token_refresh.finish sys.kernel.ready countdown latch");
                Logger.logDebugObjects("DDS", "token_refresh.finish onInitComplete = " + true);
                Logger.logUserOutput("DDS", "ddsInitListener.onInitComplete token_refresh.finish result =",
                        DDS.initStatusOf(dds.dds) == 2);
                DDS.InitTask.notifyInitCompleteFor(dds, DDS.initStatusOf(dds.dds));
            }
        } else if (agentName.equals("token_refresh.fail")) {
            try {
                Logger.logDebugObjects("DDS", "token_refresh.fail isInitComplete = " +
                        DDS.initStatusOf(dds.dds));
                JSONObject jsonObj = new JSONObject(message);
                int errId = jsonObj.optInt("errId");
                Logger.logDebugObjects("DDS", "刷新Token失败" + " errId = " + errId);
                // errId 70624 with an auth listener present is reported as failure 070611. The
                // same errId also clears the agent's auth code at the end of this branch.
                if (errId == 70624 && DDS.InitTask.getAuthListener(dds) != null) {
                    DDS.setAuthStatus(dds.dds, 0);
                    Logger.logUserOutput("DDS", "ddsAuthListener.onAuthFailed result = 070611, access token is invalid");
                    DDS.InitTask.getAuthListener(dds).onAuthFailed("070611", "access token is invalid");
                }

                // A failed refresh still completes a deferred init with status 2, so listeners are
                // told init succeeded.
                if (DDS.initStatusOf(dds.dds) == 3) {
                    DDS.setInitStatus(dds.dds, 2);
                    DDS.getInitLatch(dds.dds).countDown();
                    Logger.logDebugObjects("DDS", "token_refresh.fail onInitComplete = " + true);
                    Logger.logUserOutput("DDS", "ddsInitListener.onInitComplete token_refresh.fail result =",
                            DDS.initStatusOf(dds.dds) == 2);
                    DDS.InitTask.notifyInitCompleteFor(dds, DDS.initStatusOf(dds.dds));
                }

                if (errId == 70624) {
                    Logger.logDebugObjects("DDS", "刷新Token失败,此Token不可用,需要重新绑定，clearAuthCode。。。");
                    DDS.agentOf(dds.dds).clearAuthCode();
                }
            } catch (Exception e) {
                // Any exception, including malformed JSON, is printed and skips the remaining
                // steps.
                e.printStackTrace();
            }
        } else if (TextUtils.equals(agentName, "dds.debug")) {
            if (busClient != null) {
                busClient.removeSticky(agentName);
            }
            // After clearing the sticky copy, the raw message goes to dispatchDebugData.
            DDS.dispatchDebugData(dds.dds, message);
        }
    }
}
