/*
 * Receives a dialog command ("command://" topic) with its scheme removed, and the command's
 * parameters as JSON text.
 */
package com.quavador.dui.dsk.duiwidget;

public interface CommandObserver {

    void onCall(String command, String data);
}
