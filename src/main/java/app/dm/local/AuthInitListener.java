/*
 * Relays the DUILite SDK init outcome to the caller's AIAuthListener and refreshes the AuthProxy
 * device-name cache.
 */
package app.dm.local;

import com.quavador.DUILiteSDK;
import com.quavador.libcomm.abslite.IAuthEngine;

import app.bus2.Logger;

public class AuthInitListener implements DUILiteSDK.InitListener {
    public final AuthProxy authProxy;
    public final IAuthEngine.AIAuthListener listener;

    public AuthInitListener(AuthProxy authProxy, IAuthEngine.AIAuthListener listener) {
        this.authProxy = authProxy;
        this.listener = listener;
    }

    @Override
    public void error(String errorId, String error) {
        // The listener runs before the cache changes, so getDeviceName called inside the callback
        // still sees the earlier cached name.
        listener.onFailure(errorId, error);
        AuthProxy.setDeviceName(authProxy, null);
        Logger.logFatalObjects(AuthProxy.getTag(),
                "auth error");
    }

    @Override
    public void success() {
        listener.onSuccess();
        AuthProxy.setDeviceName(authProxy, DUILiteSDK.getDeviceName());
        Logger.logDebugObjects(AuthProxy.getTag(),
                "auth success");
    }
}
