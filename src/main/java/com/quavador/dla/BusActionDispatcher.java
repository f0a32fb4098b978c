/*
 * Turns actions received from the bus into MQTT publishes. Unknown action names are ignored. The
 * first payload, if non-empty, is parsed as JSON into the action's bind class before
 * proxy.publish.
 */
package com.quavador.dla;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dla.enums.DLAAction;
import com.quavador.json.JsonSerializer;

public final class BusActionDispatcher {
    private DLAServerProxy proxy;

    BusActionDispatcher(DLAServerProxy proxy) {
        this.proxy = proxy;
    }

    public final void dispatchBusAction(String action, byte[]... payload) throws Exception {
        DLAAction dlaAction = DLAAction.getActionByVal(action);

        if (dlaAction == null) return;
        Log.e("DLAServerProxy", "action from bus is -> " + dlaAction.toString());

        Object param = null;
        // Payload entries after the first are ignored. No payload, or an empty string, publishes
        // null, which fails publish's type check for actions that declare a bind class.
        if (payload.length > 0) {
            String json = new String(payload[0]);
            Log.e("DLAServerProxy", "data from bus is -> " + json);

            if (!TextUtils.isEmpty(json)) {
                param = JsonSerializer.getInstance().fromJson(json, dlaAction.getBindClazz());
            }
        }

        proxy.publish(dlaAction, param);
    }
}
