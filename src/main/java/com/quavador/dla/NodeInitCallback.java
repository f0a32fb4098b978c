/*
 * Runs when the bus node finishes starting. It refreshes the device name and initializes MQTT with
 * the proxy's config and message callback. If a binding is already stored, it resumes it as a
 * fresh bind would: it sets authInfo, publishes FIRST_ONLINE and a will message, and starts the
 * heartbeat. Last, it signals the init listener on the main thread whether or not a binding
 * exists.
 */
package com.quavador.dla;

import android.os.Handler;
import android.util.Log;

import com.quavador.dla.bean.UserBean;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;
import com.quavador.dla.param.Param;
import com.quavador.dla.server.StartListener;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class NodeInitCallback implements StartListener {
    private DLAServerProxy proxy;
    final DLAInitListener listener;

    NodeInitCallback(DLAServerProxy proxy, DLAInitListener listener) {
        this.proxy = proxy;
        this.listener = listener;
    }

    @Override
    public final void onReady() {
        Log.d("DLAServerProxy", "node onInit");

        proxy.updateParamLocally();

        proxy.mqttClient.init(proxy.context, proxy.config, proxy.mqttMessageCallback);
        // Without a stored binding, MQTT is initialized but no heartbeat runs until a bind
        // succeeds.
        if (proxy.bindStateManager.isBound()) {
            UserBean userBean = proxy.bindStateManager.loadUserBean();
            //doFirstBindTask
            Log.d("DLAServerProxy", "doFirstBindTask");

            // Must be set before publishing, because handlers build FIRST_ONLINE from authInfo.
            proxy.authInfo = new Param()
                    .setApiKey(proxy.config.getApiKey())
                    .setDeviceId(userBean.getDeviceId())
                    .setUserId(userBean.getUserId());

            try {
                proxy.publish(DLAAction.FIRST_ONLINE, null);
            } catch (DLAException e) {
                e.printStackTrace();
            }

            //publishWill
            Param authInfo = proxy.authInfo;
            Log.d("DLAServerProxy", "publishWill: " + authInfo);
            try {
                JSONObject root = new JSONObject();
                root.put("name", authInfo.getName());
                root.put("apikey", authInfo.getApiKey());
                root.put("userid", authInfo.getUserId());
                root.put("deviceid", authInfo.getDeviceId());
                root.put("do", "will");
                root.put("data", new JSONObject());
                // The topic comes from the ids; for example, userId u1 and deviceId d1 give
                // "app_u1_d1_will".
                String from = "app_" + authInfo.getUserId() + "_" + authInfo.getDeviceId();
                proxy.mqttClient.publish(from + "_will", root.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("DLAServerProxy", "startHeartBeatTask");
            // Cancels any previous scheduler first so at most one heartbeat runs.
            proxy.cancelHeartBeatTask();
            proxy.heartBeatExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first ONLINE publish fires at once (delay 0), then every 10,000 ms.
            proxy.heartBeatExecutor.scheduleAtFixedRate(new HeartBeatTask(proxy), 0, 1000 * 10, TimeUnit.MILLISECONDS);
        }
        // Posted to the main looper, so the listener runs on the main thread whichever thread
        // calls onInit.
        new Handler(proxy.context.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }
}
