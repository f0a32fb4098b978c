/*
 * Completes a bind reported by the bind manager. When isSuccess is false, it sends an auth
 * request, built from the bean and the config's clientId, to the bus as "auth.code.set". Either
 * way, it then sets authInfo, publishes FIRST_ONLINE and a will message, and restarts the
 * ten-second heartbeat. Finally it hands the bean to the waiting listener exactly once.
 */
package com.quavador.dla;

import android.util.Log;

import com.quavador.bus.BusClient2;
import com.quavador.dla.bean.UserBean;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;
import com.quavador.dla.param.Param;
import com.quavador.json.auth.AuthRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class BindCallback implements com.quavador.dla.bind.BindCallback {
    private DLABindListener listener;
    private DLAServerProxy proxy;

    BindCallback(DLAServerProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns this so bind can pass the same instance carrying a fresh listener.
     */
    final BindCallback setListener(DLABindListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public final void onBound(UserBean bean, boolean isSuccess) {
        Log.e("DLAServerProxy", "已经被绑定? " + isSuccess);

        //set auth_code
        if (!isSuccess) {
            // Built only when isSuccess is false, from the bean's auth code, user id and code
            // verifier plus the config's clientId.
            AuthRequest authRequest = new AuthRequest()
                    .setAuthCode(bean.getAuthCode())
                    .setUserId(bean.getUserId())
                    .setClientId(proxy.config.getClientId())
                    .setCodeVerifier(bean.getCodeVerifier())
                    ;
            Log.d("DLAServerProxy", "set auth code");

            // Without a bus client the auth code is silently not sent, and binding continues.
            if (proxy.busClientService.getBusClient() != null) {

                //set auth_code
                proxy.busClientService.getBusClient().send(
                        new BusClient2.Message2()
                                .add("publishsticky")
                                .add("auth.code.set")
                                .add(authRequest.toString())
                );
            }
        }

        //doFirstBindTask

        Log.d("DLAServerProxy", "doFirstBindTask");

        // Must be set before publishing, because handlers build FIRST_ONLINE from authInfo.
        proxy.authInfo = new Param()
                .setApiKey(proxy.config.getApiKey())
                .setDeviceId(bean.getDeviceId())
                .setUserId(bean.getUserId());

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
            // For example, userId u1 and deviceId d1 give the topic "app_u1_d1_will".
            String from = "app_" + authInfo.getUserId() + "_" + authInfo.getDeviceId();
            proxy.mqttClient.publish(from + "_will", root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*
         * 启动心跳任务
         */
        Log.e("DLAServerProxy", "startHeartBeatTask");
        // Cancelled first so a repeat bind never leaves two schedulers publishing ONLINE.
        proxy.cancelHeartBeatTask();
        proxy.heartBeatExecutor = Executors.newSingleThreadScheduledExecutor();
        proxy.heartBeatExecutor.scheduleAtFixedRate(new HeartBeatTask(proxy), 0, 1000 * 10, TimeUnit.MILLISECONDS);

        //回调绑定信息
        if (listener != null) {
            // The listener is cleared after one call, so a later onBound without a new bind
            // reports to no one.
            listener.onSuccess(bean);
            listener = null;
        }
    }
}
