/*
 * Told the outcome of the device authorisation (local_auth.finish), and of a sign-in token that
 * became invalid (errId 070611).
 */
package com.quavador.dui.dds;

public interface DDSAuthListener {

    void onAuthSuccess();

    void onAuthFailed(String errId, String error);
}
