/*
 * Runnable that delivers a stored AIError to the kernel listener's onError; the listener is read
 * at run time, so the error is dropped if none is set then.
 */
package app.cloud.renrilio;

import com.quavador.AIError;
import com.quavador.export.listeners.AICloudRenrilioListener;

public final class ErrorTask implements Runnable {
    public CloudRenrilioKernel kernel;
    public AIError error;

    public ErrorTask(CloudRenrilioKernel kernel, AIError aIError) {
        this.kernel = kernel;
        this.error = aIError;
    }

    @Override
    public final void run() {
        AICloudRenrilioListener listener = this.kernel.listener;
        if (listener != null) {
            listener.onError(this.error);
        }
    }
}
