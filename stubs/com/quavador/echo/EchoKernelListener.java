// Stand-in for the engine library's com.quavador.echo.EchoKernelListener (vendor SDK, not available).
package com.quavador.echo;

import com.quavador.AIError;

/**
 * Callbacks of the echo kernel: init status (0 = ok), errors, and the processed mic audio.
 */
public abstract class EchoKernelListener {
    public abstract void onInit(int status);

    public abstract void onError(AIError error);

    public abstract void onResultBufferReceived(byte[] data);

    public abstract void onVoipBufferReceived(byte[] data);
}
