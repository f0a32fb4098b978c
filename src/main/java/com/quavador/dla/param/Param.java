/*
 * Mutable settings holder with chainable setters for API key, user ID and device ID; the name has
 * a fixed value.
 */
package com.quavador.dla.param;

public final class Param {
    /**
     * There is no setter for this field, so getName and toString always report "toy".
     */
    private String name = "toy";

    private String apiKey;

    private String userId;

    private String deviceId;

    public final String getName() {
        return this.name;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    /**
     * Each setter returns this, so calls chain, e.g. new
     * Param().setApiKey(k).setUserId(u).setDeviceId(d).
     */
    public final Param setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final Param setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final Param setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public final String toString() {
        return "Param{name=\'" + this.name + '\'' + ", apiKey=\'" + this.apiKey + '\'' + ", userId=\'" + this.userId + '\'' + ", deviceId=\'" + this.deviceId + '\'' + '}';
    }
}
