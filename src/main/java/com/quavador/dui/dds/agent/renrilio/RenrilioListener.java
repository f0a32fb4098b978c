/*
 * What RenrilioEngine hands its listener: result JSON, the state of an operation and errors, each
 * as text.
 */
package com.quavador.dui.dds.agent.renrilio;

public interface RenrilioListener {
    void onResults(String result);

    void onState(String state);

    void onError(String error);
}
