/*
 * Passes DOA interceptor events on to a wake-up listener that is fixed at construction, letting
 * through only module "lite" with event "receive" and dropping everything else.
 */
package app.dm.local;

import com.quavador.export.interceptor.DoaInterceptor;
import com.quavador.libcomm.abslite.IWakeupEngine;

import org.json.JSONObject;

/**
 * Wake-word interceptor that forwards "receive" events from the "lite" module
 * to the wake-up listener.
 */
public class WakeupInterceptor extends DoaInterceptor {
    /** Owner engine. */
    public final FespWakeupEngine owner;

    /** Caller-supplied wake-up listener forwarded on "lite/receive". */
    public final IWakeupEngine.OnWakeupListener listener;

    public WakeupInterceptor(FespWakeupEngine owner,
                             IWakeupEngine.OnWakeupListener listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onIntercept(String module, String event, JSONObject json, int code) {
        // Filter to the "lite" channel and the "receive" event only.
        if (!"lite".equals(module)) {
            return;
        }
        if (!"receive".equals(event)) {
            return;
        }
        // With no listener, even matching events are dropped without any log.
        if (listener != null) {
            listener.onIntercept(module, event, json, code);
        }
    }
}
