/*
 * Passes the SEVC engine's processed audio on to the VoipListener that the owning VoipEngine got
 * at init; init status and errors are only logged.
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.export.listeners.AILocalSevcListener;

import app.bus2.Logger;

public class VoipListener2 implements AILocalSevcListener {
    public final VoipEngine owner;

    public VoipListener2(VoipEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int status) {
        Logger.logDebugObjects(VoipEngine.TAG, "init result = " + status);
    }

    @Override
    public void onError(AIError error) {
        Logger.logFatalObjects(VoipEngine.TAG, "error = " + error);
    }

    /**
     * Dropped while the owner has no listener.
     */
    @Override
    public void onResultDataReceived(byte[] buffer, int size) {
        if (VoipEngine.getListener(owner) != null) {
            VoipEngine.getListener(owner).onVoipBufferReceived(buffer);
        }
    }
}
