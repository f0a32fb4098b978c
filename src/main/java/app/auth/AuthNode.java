/*
 * Bus node that, once joined, subscribes to its topics and call paths and then gives the same bus
 * client to the shared AuthProxy singleton, the token pusher and the parameter updater, which
 * starts the first authorization. Incoming calls are answered from AuthProxy, or they store and
 * spread a new access token. Incoming messages rerun authorization or start the parameter update.
 * On exit it unsubscribes, drops its client and releases all three helpers, leaving the helper
 * fields null.
 */
package app.auth;

import app.auth.engine.AuthProxy;
import app.push.PushProxy;
import app.update.UpdateProxy;
import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.topic.AuthTopicUtil;

import java.io.PrintWriter;

public class AuthNode extends BaseNode {
    public static final String TAG = LogTags.withAuthTag("AuthNode");

    public PushProxy tokenUpdater = new PushProxy();

    public UpdateProxy paramsUpdater = new UpdateProxy();

    public BusClient busClient2;
    /**
     * Topics and call paths are kept in fields so onExit unsubscribes exactly the set that onJoin
     * subscribed.
     */
    public String[] subscribedTopics = {"local_auth.start", "local_update.start", "sys.kernel.ready"};
    public String[] callPaths = new String[]{"/local_auth/check_profile_valid",
            "/local_auth/device/name", "/local_auth/update_access_token", "/local_auth/device/info"};

    @Override
    public String getName() {
        return "local_auth";
    }

    /**
     * Stores the token under a fixed local key, publishes it on the bus and hands it to the push
     * helper. It is reached only from onCall, so the bus client set in onJoin is present.
     */
    private void updateToken(String token) {
        // the token value itself is not logged
        Logger.logInfoObjects(TAG, "updateToken ...");
        LocalKeysStore.getInstance().saveKey("/local_keys/auth/access_token", (Object) token);
        AuthTopicUtil.publishAuthAccessToken(busClient2, token);
        tokenUpdater.setAccessToken(token);
    }

    /**
     * Shares the one bus client with all three helpers. AuthProxy.start also loads the config and
     * triggers the first authorization.
     */
    private void attachBus() {
        AuthProxy.getInstance().start(busClient2);// 启动鉴权功能
        tokenUpdater.start(busClient2);
        paramsUpdater.setBusClient(busClient2);
    }

    @Override
    public void dump(PrintWriter pw) {
        // Writes one tab-separated line per helper for diagnostic dumps.
        pw.println(new StringBuilder("auth_server:\t").append(AuthProxy.getInstance().getAuthServer()).toString());
        pw.println("profile path:\t" + AuthProxy.getInstance().configLoader.config.profilePath);
        pw.println("pushServer:\t" + tokenUpdater.getServerUrl());
        pw.println("updateParams:\t" + paramsUpdater.describeState());
    }

    @Override
    public BusClient.RPCResult onCall(String path, Object... args) throws Exception {
        Logger.logDebugObjects(TAG, "url = ", path);
        // Only the token update uses the first argument. A call without arguments gets an empty
        // string, and a non-String argument throws ClassCastException.
        String arg0 = args.length > 0 ? ((String) args[0]) : "";
        String retValue = "";
        switch (path) {
            case "/local_auth/check_profile_valid":
                // The boolean becomes the text "true" or "false" because the RPC result here is
                // always a string.
                retValue = AuthProxy.getInstance().isAuthorized() + "";
                break;
            case "/local_auth/update_access_token":
                // This path answers with an empty string result.
                updateToken(arg0);
                break;
            case "/local_auth/device/name":
                retValue = AuthProxy.getInstance().getDeviceName();
                break;
            case "/local_auth/device/info":
                retValue = AuthProxy.getInstance().getDeviceInfo();
                break;
            // Unknown paths also answer with an empty string rather than an error.
            default:
                break;
        }
        return new BusClient.RPCResult(retValue);
    }

    @Override
    public void onExit() {
        super.onExit();
        // The null check makes a second onExit, or an exit without a join, skip the unsubscribe.
        if (busClient2 != null) {
            busClient2.unsubscribe(subscribedTopics);
            busClient2.unsubscribeCall(callPaths);
            busClient2 = null;
        }
        // release runs even without a bus client. It also resets the AuthProxy singleton, so a
        // later getInstance builds a fresh engine.
        release();
    }

    @Override
    public void onJoin() {
        super.onJoin();
        busClient2 = getBusClient();
        busClient2.subscribe(subscribedTopics);
        busClient2.subscribeCall(callPaths);
        // attachBus runs after subscription, so authorization starts only once the node can
        // already answer calls.
        attachBus();
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        Logger.logDebugObjects(TAG, "topic = ", topic);
        switch (topic) {
            case "local_auth.start":
                AuthProxy.getInstance().doAuth();
                break;
            case "local_update.start":
                paramsUpdater.start();
                break;
        }
    }

    private void release() {
        AuthProxy.getInstance().release();

        if (tokenUpdater != null) {
            tokenUpdater.release();
            tokenUpdater = null;
        }

        if (paramsUpdater != null) {
            paramsUpdater.clearUnfinished();
            paramsUpdater = null;
        }
    }
}
