/*
 * Result of a token request or refresh: the tokens on success, or an error code (HTTP status, or 1
 * network, 3 unreadable reply, 5 cancelled, 404 missing parameters) with its text.
 */
package com.quavador.dui.oauth;

public interface TokenListener {

    void onSuccess(TokenResult tokenResult);

    void onError(int errId, String error);
}
