/*
 * Gathers the values of an authorization request through chainable setters and renders them as
 * JSON text in toString.
 */
package com.quavador.json.auth;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthRequest {

    private String clientId;

    private String userId;

    /**
     * There is no setter for this field, so every request reports this value.
     */
    private String redirectUri = "http://auth-callback.example";

    private String authCode;

    private String codeVerifier;

    public final AuthRequest setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public final AuthRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public final AuthRequest setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public final AuthRequest setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
        return this;
    }

    @Override
    public final String toString() {
        // Fields never set stay null, and org.json's put with a null value removes the key, so an
        // unset field is left out of the output rather than written as null.
        JSONObject object = new JSONObject();

        try {
            object.put("clientId", this.clientId);
            object.put("userId", this.userId);
            object.put("authCode", this.authCode);
            object.put("codeVerifier", this.codeVerifier);
            object.put("redirectUri", this.redirectUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
