// Stand-in for the engine library's com.quavador.export.config.AuthConfig (vendor SDK, not available).
package com.quavador.export.config;

import com.quavador.lite.AuthType;

/**
 * How the engine authorises the device: auth type, licence server, profile location and the
 * device name and id the app supplies.
 */
public class AuthConfig {
    private AuthType type;
    private String licenceId;
    private String authServer;
    private String deviceProfileDirPath;
    private String offlineProfileName;
    private String customDeviceName;
    private String customDeviceId;
    private boolean encryptCustomDeviceName;

    private AuthConfig(Builder b) {
        type = b.type;
        licenceId = b.licenceId;
        authServer = b.authServer;
        deviceProfileDirPath = b.deviceProfileDirPath;
        offlineProfileName = b.offlineProfileName;
        customDeviceName = b.customDeviceName;
        customDeviceId = b.customDeviceId;
        encryptCustomDeviceName = b.encryptCustomDeviceName;
    }

    public AuthType getType() {
        return type;
    }

    public String getAuthServer() {
        return authServer;
    }

    public String getCustomDeviceName() {
        return customDeviceName;
    }

    public String getCustomDeviceId() {
        return customDeviceId;
    }

    @Override
    public String toString() {
        return "AuthConfig{type=" + type + ", licenceId='" + licenceId + "', authServer='" + authServer
                + "', deviceProfileDirPath='" + deviceProfileDirPath + "', offlineProfileName='"
                + offlineProfileName + "', customDeviceName='" + customDeviceName + "', customDeviceId='"
                + customDeviceId + "', encryptCustomDeviceName=" + encryptCustomDeviceName + "}";
    }

    public static class Builder {
        private AuthType type;
        private String licenceId;
        private String authServer;
        private String deviceProfileDirPath;
        private String offlineProfileName;
        private String customDeviceName;
        private String customDeviceId;
        private boolean encryptCustomDeviceName;

        public Builder setType(AuthType type) {
            this.type = type;
            return this;
        }

        public Builder setLicenceId(String licenceId) {
            this.licenceId = licenceId;
            return this;
        }

        public Builder setAuthServer(String authServer) {
            this.authServer = authServer;
            return this;
        }

        public Builder setDeviceProfileDirPath(String path) {
            this.deviceProfileDirPath = path;
            return this;
        }

        public Builder setOfflineProfileName(String name) {
            this.offlineProfileName = name;
            return this;
        }

        public Builder setCustomDeviceName(String name) {
            this.customDeviceName = name;
            return this;
        }

        public Builder setCustomDeviceId(String id) {
            this.customDeviceId = id;
            return this;
        }

        public Builder setEncryptCustomDeviceName(boolean encrypt) {
            this.encryptCustomDeviceName = encrypt;
            return this;
        }

        public AuthConfig create() {
            return new AuthConfig(this);
        }
    }
}
