// Stand-in for the engine library's com.quavador.DUILiteConfig (vendor SDK, not available).
package com.quavador;

import com.quavador.export.config.AuthConfig;
import com.quavador.export.config.UploadConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's start settings, built with do_ (the library's builder, whose setters carry
 * one-letter names): auth settings, product id, key and secret, api key, switches, upload
 * settings and free-form extras. The stand-in reads only the auth settings.
 */
public class DUILiteConfig {
    private AuthConfig authConfig;
    private String productId;
    private String productKey;
    private String productSecret;
    private String apiKey;
    private boolean illegalPinyinCheck;
    private boolean doubleVad;
    private boolean switchA;
    private boolean useSystemDns;
    private UploadConfig uploadConfig;
    private final Map<String, String> extras = new HashMap<>();

    public AuthConfig getAuthConfig() {
        return authConfig;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "DUILiteConfig{authConfig=" + authConfig + ", productId='" + productId + "', apiKey set="
                + (apiKey != null) + ", illegalPinyinCheck=" + illegalPinyinCheck + ", doubleVad=" + doubleVad
                + ", switchA=" + switchA + ", useSystemDns=" + useSystemDns + ", uploadConfig=" + uploadConfig
                + ", extras=" + extras + "}";
    }

    public static class do_ {
        private final DUILiteConfig config = new DUILiteConfig();

        /** auth settings */
        public do_ a(AuthConfig authConfig) {
            config.authConfig = authConfig;
            return this;
        }

        /** product id */
        public do_ b(String productId) {
            config.productId = productId;
            return this;
        }

        /** product key */
        public do_ c(String productKey) {
            config.productKey = productKey;
            return this;
        }

        /** product secret */
        public do_ d(String productSecret) {
            config.productSecret = productSecret;
            return this;
        }

        /** api key */
        public do_ a(String apiKey) {
            config.apiKey = apiKey;
            return this;
        }

        /** check for uncommon pinyin words */
        public do_ b(boolean illegalPinyinCheck) {
            config.illegalPinyinCheck = illegalPinyinCheck;
            return this;
        }

        /** double VAD */
        public do_ c(boolean doubleVad) {
            config.doubleVad = doubleVad;
            return this;
        }

        /** a switch the caller always sets to true; its meaning is not visible from the caller */
        public do_ a(boolean switchA) {
            config.switchA = switchA;
            return this;
        }

        /** resolve names with the system DNS */
        public do_ d(boolean useSystemDns) {
            config.useSystemDns = useSystemDns;
            return this;
        }

        /** upload settings, null for none */
        public do_ a(UploadConfig uploadConfig) {
            config.uploadConfig = uploadConfig;
            return this;
        }

        /** one free-form extra */
        public do_ a(String key, String value) {
            config.extras.put(key, value);
            return this;
        }

        public DUILiteConfig a() {
            return config;
        }
    }
}
