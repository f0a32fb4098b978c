/*
 * The binding the cloud hands over once a phone has scanned the device's QR code and signed in
 * (scanLogin's "data"), stored as JSON in SP_DLA under "userBean". The auth code and verifier go
 * to the SDK's sign-in, the tokens to the binding's own HTTP calls.
 */
package com.quavador.dla.bean;

public class UserBean {
    private String authCode;
    private String userId;
    private String codeVerifier;
    private String deviceId;
    private String accessToken;
    private String refreshToken;

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "UserBean{userId='" + userId + "', deviceId='" + deviceId + "'}";
    }
}
