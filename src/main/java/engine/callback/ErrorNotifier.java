/*
 * Runnable that, when run, delivers the stored AIError to onError of the AILocalSevcListener in
 * the do_ object's a field. That field is read at run time, so a null there skips the call.
 */
package engine.callback;

import com.quavador.AIError;
import com.quavador.export.engines2.AILocalSevcEngine;
import com.quavador.export.listeners.AILocalSevcListener;

public final class ErrorNotifier implements Runnable {

    public AILocalSevcEngine.do_ listener;
    public AIError error;

    public ErrorNotifier(AILocalSevcEngine.do_ listener, AIError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        AILocalSevcListener sevcListener = this.listener.a;
        if (sevcListener != null) {
            sevcListener.onError(this.error);
        }
    }
}
