/*
 * Handles messages arriving over MQTT. An "unbind" message runs the proxy's unbind with a null
 * listener and stops there. Any other message goes to the registered MsgObserver with its mapped
 * topic, then is republished on the bus under the same semantic.
 */
package com.quavador.dla;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.bus.BusClient2;
import com.quavador.dla.enums.DLATopic;
import com.quavador.dla.exception.DLAException;
import com.quavador.dla.net.MessageHandler;

final class MqttMessageCallback implements MessageHandler {
    private DLAServerProxy proxy;

    MqttMessageCallback(DLAServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onMessage(String semantic, String data) {
        Log.d("DLAServerProxy", "msg from MQTT action " + semantic);
        Log.d("DLAServerProxy", "msg from MQTT data " + data);

        if (TextUtils.equals(semantic, "unbind")) {
            try {
                proxy.unbind(null);
            } catch (DLAException e) {
                e.printStackTrace();
            }
            return;
        }

        // The observer is optional; the bus forward below happens with or without it.
        if (proxy.msgObserver != null) {
            proxy.msgObserver.onNotify(DLATopic.getTopicByMsg(semantic), data);
        }

        // forward the message to the bus
        if (proxy.busClientService.getBusClient() == null) {
            return;
        }
        proxy.busClientService.getBusClient().send(
                new BusClient2.Message2()
                        .add("publish")
                        .add(semantic)
                        .add(data)
        );
    }
}
