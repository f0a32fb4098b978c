/*
 * Told when the dialog requests audio focus and when it gives it up.
 */
package com.quavador.dui.dds.agent;

public interface AudioFocusCallback {

    void onRequest();

    void onAbandon();
}
