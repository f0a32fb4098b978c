/*
 * Does the work behind DLAServer: it owns the bind manager, the bus node and the MQTT client, and
 * shares state with the package callbacks through package-private fields. init starts the bus
 * node, and its NodeInitCallback then sets up MQTT and resumes any stored binding. bind connects
 * MQTT and hands bindCallback to the bind manager, which fills authInfo once binding completes.
 * publish checks the payload type against the action, builds topic and body with the action's
 * handler and sends them over MQTT.
 */
package com.quavador.dla;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.bus.BusClient2;
import com.quavador.dla.bind.BindManager;
import com.quavador.dla.callback.MsgObserver;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.exception.DLAException;
import com.quavador.dla.message.HandlerResult;
import com.quavador.dla.message.MessageHandler;
import com.quavador.dla.message.MessageHandlers;
import com.quavador.dla.net.MqttProxy;
import com.quavador.dla.param.Param;
import com.quavador.dla.server.DLAServerNode;
import com.quavador.dla.storage.PrefStore;

import java.util.concurrent.ScheduledExecutorService;

public final class DLAServerProxy {

    Context context;
    DLAConfig config;

    MsgObserver msgObserver;
    /**
     * One callback per proxy; bind only swaps its listener, so a second bind before the first
     * completes replaces the earlier listener.
     */
    private BindCallback bindCallback = new BindCallback(this);
    private BusActionDispatcher busActionDispatcher = new BusActionDispatcher(this);
    MqttMessageCallback mqttMessageCallback = new MqttMessageCallback(this);

    /**
     * Set by BindCallback or NodeInitCallback once a binding is known; it is null before that and
     * is passed to message handlers as is.
     */
    Param authInfo;

    BindManager bindStateManager;
    DLAServerNode busClientService;
    MqttProxy mqttClient;
    /**
     * Replaced whenever a binding is established and shut down by cancelHeartBeatTask.
     */
    ScheduledExecutorService heartBeatExecutor;

    DLAServerProxy() {
        bindStateManager = new BindManager();
        mqttClient = new MqttProxy();
        busClientService = new DLAServerNode();
    }

    public final boolean isBound() {
        return bindStateManager.isBound();
    }

    public final void init(Context context, DLAConfig config, DLAInitListener listener) {
        Log.e("DLAServerProxy", "init DLAServerProxy");
        this.context = context;
        this.config = config;

        bindStateManager.init(context, config);
        busClientService.start(context, busActionDispatcher, new NodeInitCallback(this, listener));
    }

    public final Bitmap bind(DLABindListener listener) throws DLAException {
        Log.d("DLAServerProxy", "bind");
        // Refreshes the stored device name, then connects MQTT. The Bitmap comes from the bind
        // manager, which reports completion through bindCallback.
        updateParamLocally();
        mqttClient.connect();
        return bindStateManager.bind(bindCallback.setListener(listener));
    }

    /**
     * Queries the bus for the device name and stores it in preferences "SP_DLA" under
     * "deviceName". A missing bus client, a null result or an empty name leaves the stored value
     * unchanged, so an earlier name survives.
     */
    final void updateParamLocally() {
        Log.d("DLAServerProxy", "updateParamLocally");
        DLAServerNode node = this.busClientService;
        BusClient2 busClient = node.getBusClient();
        String deviceName = "";
        if (busClient == null) {
            Log.e("DLAServerNode", "busClient == null");
        } else {
            BusClient2.Response2 result = node.getBusClient().request("/local_auth/device/name");
            if (result != null && result.payload != null) {
                deviceName = new String(result.payload);
            } else {
                Log.e("DLAServerNode", "获取设备id失败");
            }
        }
        Log.e("DLAServerProxy", "deviceName " + deviceName);
        if (!TextUtils.isEmpty(deviceName)) {
            PrefStore.of(context, "SP_DLA").putString("deviceName", deviceName);
        }
    }

    /**
     * A null listener comes from an MQTT "unbind" message: retained messages and the local record
     * are cleared. A non-null listener means the device starts the unbind: APP_UNBIND is
     * published, then the bind manager unbinds. Both paths end by disconnecting MQTT and stopping
     * the heartbeat.
     */
    public final void unbind(final DLAUnbindListener listener) throws DLAException {
        if (listener == null) {
            Log.d("DLAServerProxy", "unbind from app");

            String deviceName = PrefStore.of(context, "SP_DLA").getString("deviceName", "");
            mqttClient.clearRetained(deviceName);

            // When nothing is bound locally it returns early, skipping the disconnect and
            // heartbeat cancellation below.
            if (!bindStateManager.isBound()) {
                Log.d("DLAServerProxy", "设备端没有绑定信息, 直接return");
                return;
            }
            Log.d("DLAServerProxy", "设备端有绑定，去解绑");
            bindStateManager.clearUserRecord(null);
        } else {
            Log.d("DLAServerProxy", "unbind from device");

            // Published before unbinding, while authInfo and the MQTT connection still hold the
            // binding's data.
            publish(DLAAction.APP_UNBIND, null);

            bindStateManager.unbind(listener);
        }
        mqttClient.disconnect();
        cancelHeartBeatTask();
    }

    final void setMsgObserver(MsgObserver semanticObserver) {
        this.msgObserver = semanticObserver;
    }

    final void publish(DLAAction action) throws DLAException {
        publish(action, null);
    }

    final void checkBusConnected() throws DLAException {
        if (busClientService == null || !busClientService.isReady()) {
            throw new DLAException();
        }
    }

    final void checkBound() throws DLAException {
        if (!bindStateManager.isBound()) {
            throw new DLAException("invalid state du to unbind");
        }
    }

    final <T> void publish(DLAAction action, T data) throws DLAException {
        Log.d("DLAServerProxy", "publish action is -> " + action);
        // The payload must match the action's bind class exactly. No class means no data. A class
        // means data of that exact class, so subclasses fail. For example, an action bound to
        // String rejects both null and an Integer.
        boolean mismatch =
                (action.getBindClazz() == null && data != null)
                        || (action.getBindClazz() != null && data == null)
                        || (data != null && (action.getBindClazz() != data.getClass()));
        if (mismatch) {
            throw new IllegalArgumentException(String.format("参数异常: action mismatch data type, and except data type is %s", action.getBindClazz()));
        }

        if (mqttClient == null) {
            return;
        }
        MessageHandler handler = MessageHandlers.getHandler(action);
        // Handler and MQTT failures are printed and swallowed, so callers such as the heartbeat
        // never see them.
        try {
            HandlerResult result = handler.build(authInfo, action, data);
            mqttClient.publish(result.getTopic(), result.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order: the heartbeat, then bind state, then the bus node, then the MQTT client.
     */
    final void release() {
        Log.d("DLAServerProxy", "release: ");
        cancelHeartBeatTask();
        bindStateManager.release();
        busClientService.release();
        mqttClient.release();
    }

    /**
     * shutdownNow interrupts a running heartbeat and drops pending runs; nulling the field turns
     * repeated calls into no-ops.
     */
    final void cancelHeartBeatTask() {
        Log.e("DLAServerProxy", "cancelHeartBeatTask");
        if (heartBeatExecutor != null) {
            heartBeatExecutor.shutdownNow();
            heartBeatExecutor = null;
        }
    }
}
