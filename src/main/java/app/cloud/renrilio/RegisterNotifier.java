/*
 * Runnable that delivers a stored register code and message to the kernel's listener when run. It
 * reads the listener at run time and skips delivery when it is null.
 */
package app.cloud.renrilio;

import com.quavador.export.listeners.AICloudRenrilioListener;

public final class RegisterNotifier implements Runnable {
    public int code;
    public CloudRenrilioKernel kernel;
    public String message;

    public RegisterNotifier(CloudRenrilioKernel kernel, int i, String str) {
        this.kernel = kernel;
        code = i;
        message = str;
    }

    @Override
    public final void run() {
        AICloudRenrilioListener listener = kernel.listener;
        if (listener != null) {
            listener.onRegister(code, message);
        }
    }
}
