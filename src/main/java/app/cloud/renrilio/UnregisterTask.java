/*
 * Runnable that passes a stored unregister result code and data string to the kernel's listener
 * through onUnregister, and does nothing when that listener is null.
 */
package app.cloud.renrilio;

import com.quavador.export.listeners.AICloudRenrilioListener;

public final class UnregisterTask implements Runnable {
    public CloudRenrilioKernel kernel;
    public int code;
    public String data;

    public UnregisterTask(CloudRenrilioKernel kernel, int i, String str) {
        this.kernel = kernel;
        this.code = i;
        this.data = str;
    }

    @Override
    public final void run() {
        AICloudRenrilioListener listener = this.kernel.listener;
        if (listener != null) {
            listener.onUnregister(this.code, this.data);
        }
    }
}
