/*
 * The engine MiscUtils owns: init takes the identity in its parameters, reports the resulting
 * status to the listener and is ready from then on.
 */
package app.auth2;

import android.content.Context;

import app.config.InitParams;

public class AsrEngine {
    private volatile EngineStatus status;

    public void init(Context context, InitParams params, InitListener listener) {
        status = new EngineStatus(params.productId, params.deviceName, params.deviceId);
        if (listener != null) {
            listener.onInit(status);
        }
    }

    /**
     * Nothing runs until audio is fed, and no caller feeds this engine.
     */
    public void start() {
    }

    public boolean isReady() {
        return status != null;
    }

    public EngineStatus getStatus() {
        return status;
    }
}
