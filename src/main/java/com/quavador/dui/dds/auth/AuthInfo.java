/*
 * The sign-in result handed to Agent.setAuthCode: client id, user id, authorization code, PKCE
 * code verifier and redirect URI. toString gives them as one JSON object, the form Agent stores
 * under /local_keys/oauth_info and reads back.
 */
package com.quavador.dui.dds.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {
    public String clientId;
    public String userId;
    public String authCode;
    public String codeVerifier;
    public String redirectUri;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientId", clientId);
            obj.put("userId", userId);
            obj.put("authCode", authCode);
            obj.put("codeVerifier", codeVerifier);
            obj.put("redirectUri", redirectUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
