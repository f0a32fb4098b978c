/*
 * Runnable that hands a stored verification message to the kernel's listener through onVerifyWS.
 */
package app.cloud.renrilio;

import com.quavador.export.listeners.AICloudRenrilioListener;

public final class WsVerifyTask implements Runnable {
    public CloudRenrilioKernel kernel;
    public String message;

    public WsVerifyTask(CloudRenrilioKernel kernel, String str) {
        this.kernel = kernel;
        this.message = str;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it is built, and the call is skipped
        // if it is null.
        AICloudRenrilioListener listener = this.kernel.listener;
        if (listener != null) {
            listener.onVerifyWS(this.message);
        }
    }
}
