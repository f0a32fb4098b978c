/*
 * Runnable that, when run, passes the stored init status to onInit of the AILocalSevcListener in
 * the do_ object's a field. It does nothing if that field is null.
 */
package engine.callback;

import com.quavador.export.engines2.AILocalSevcEngine;
import com.quavador.export.listeners.AILocalSevcListener;

public final class InitResultNotifier implements Runnable {

    public AILocalSevcEngine.do_ callback;
    public int status;

    public InitResultNotifier(AILocalSevcEngine.do_ callback, int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public final void run() {
        AILocalSevcListener listener = this.callback.a;
        if (listener != null) {
            listener.onInit(this.status);
        }
    }
}
