/*
 * Runnable that delivers a stored init code and message to the kernel's listener when run. It
 * reads the listener at run time and does nothing if it is null.
 */
package app.cloud.renrilio;

import com.quavador.export.listeners.AICloudRenrilioListener;

public final class InitNotifier implements Runnable {
    public CloudRenrilioKernel kernel;
    public int code;
    public String message;

    public InitNotifier(CloudRenrilioKernel kernel, int i, String str) {
        this.kernel = kernel;
        code = i;
        message = str;
    }

    @Override
    public final void run() {
        AICloudRenrilioListener listener = kernel.listener;
        if (listener != null) {
            listener.onInit(code, message);
        }
    }
}
