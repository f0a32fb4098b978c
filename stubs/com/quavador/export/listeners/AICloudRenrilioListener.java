// Stand-in for the engine library's com.quavador.export.listeners.AICloudRenrilioListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks of the cloud voiceprint engine: init, errors, and the data of register, unregister
 * and verify replies.
 */
public interface AICloudRenrilioListener {
    void onInit(int code, String message);

    void onError(AIError error);

    void onRegister(int errno, String data);

    void onUnregister(int errno, String data);

    void onVerifyWS(String message);
}
