/*
 * The engine MiscUtils owns: init takes its parameters and reports INITIALIZED to the listener,
 * start moves it on to STARTED. It is ready once initialised.
 */
package app.auth2;

import android.content.Context;

import app.config.InitParams;

public class AsrEngine {
    private volatile EngineStatus status = EngineStatus.NEW;
    private InitParams params;

    public void init(Context context, InitParams params, InitListener listener) {
        this.params = params;
        status = EngineStatus.INITIALIZED;
        if (listener != null) {
            listener.onInit(status);
        }
    }

    public void start() {
        if (status != EngineStatus.NEW) {
            status = EngineStatus.STARTED;
        }
    }

    public boolean isReady() {
        return status != EngineStatus.NEW;
    }

    public EngineStatus getStatus() {
        return status;
    }
}
