/*
 * Holds the settings the DLA stack reads: QR code URL and size, API key, client and product ids,
 * and MQTT credentials. Only Builder can create one. Its build() rejects a config when any string
 * setting is still null, so every string getter on a built instance returns non-null. Width and
 * height default to 300 when never set.
 */
package com.quavador.dla;

public class DLAConfig {
    private String qrCodeUrl;

    private int qrCodeWidth;
    private int qrCodeHeight;

    private String apiKey;

    private String clientId;
    private String productId;
    private String mqttUserName;
    private String mqttPassword;

    /**
     * Copies every value out of the builder, so changing the same Builder afterwards does not
     * alter a config that was already built.
     */
    private DLAConfig(Builder builder) {
        this.qrCodeUrl = builder.qrCodeUrl;
        this.qrCodeHeight = builder.qrCodeHeight;
        this.qrCodeWidth = builder.qrCodeWidth;
        this.apiKey = builder.apiKey;
        this.clientId = builder.clientId;
        this.productId = builder.productId;
        this.mqttUserName = builder.mqttUserName;
        this.mqttPassword = builder.mqttPassword;
    }

    public String getQRCodeUrl() {
        return qrCodeUrl;
    }

    public int getQRCodeWidth() {
        return qrCodeWidth;
    }

    public int getQRCodeHeight() {
        return qrCodeHeight;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProductId() {
        return productId;
    }

    public String getMqttUserName() {
        return mqttUserName;
    }

    public String getMqttPassword() {
        return mqttPassword;
    }

    /**
     * Collects settings through chained setters that each return this; nothing is validated until
     * build().
     */
    public static class Builder {
        /**
         * These defaults apply when the width and height setters are never called. There is no
         * range check, so zero or negative sizes still pass build().
         */
        private int qrCodeWidth = 300;
        private int qrCodeHeight = 300;
        private String qrCodeUrl;
        private String apiKey;
        private String clientId;
        private String productId;
        private String mqttUserName;
        private String mqttPassword;

        public Builder() {
        }

        public Builder setQRCodeUrl(String url) {
            this.qrCodeUrl = url;
            return this;
        }

        public Builder setQRCodeWidth(int width) {
            this.qrCodeWidth = width;
            return this;
        }

        public Builder setQRCodeHeight(int height) {
            this.qrCodeHeight = height;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setMqttUserName(String userName) {
            this.mqttUserName = userName;
            return this;
        }

        public Builder setMqttPassword(String password) {
            this.mqttPassword = password;
            return this;
        }

        /**
         * Checks the required settings in a fixed order and throws for the first one missing. For
         * example, with both apiKey and clientId unset, the message names apiKey. Only null is
         * rejected; an empty string passes.
         */
        public DLAConfig build() {
            if (qrCodeUrl == null) {
                throw new IllegalArgumentException("invalid config, lost qRCodeUrl");
            }
            if (apiKey == null) {
                throw new IllegalArgumentException("invalid config, lost apiKey");
            }
            if (clientId == null) {
                throw new IllegalArgumentException("invalid config, lost clientId");
            }
            if (productId == null) {
                throw new IllegalArgumentException("invalid config, lost productId");
            }
            if (mqttUserName == null) {
                throw new IllegalArgumentException("invalid config, lost mqttUserName");
            }
            if (mqttPassword == null) {
                throw new IllegalArgumentException("invalid config, lost mqttPassword");
            }
            return new DLAConfig(this);
        }
    }
}
