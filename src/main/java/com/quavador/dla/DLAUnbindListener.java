/*
 * Reports the outcome of a device-initiated unbind: success, or an error code and message.
 */
package com.quavador.dla;

public interface DLAUnbindListener {
    void onSuccess();

    void onError(int errorCode, String error);
}
