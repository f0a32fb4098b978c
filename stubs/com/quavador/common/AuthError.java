// Stand-in for the engine library's com.quavador.common.AuthError (vendor SDK, not available).
/*
 * The authorisation errors the engine reports through DUILiteSDK.InitListener.error, each with
 * its id and text. The ids are the engine's own; app.auth.engine.AuthErrorMapper maps them to the
 * SDK's error ids.
 */
package com.quavador.common;

public class AuthError {

    public enum AUTH_ERR_MSG {
        ERR_NET_CONNECT("070601", "network abnormal, can not connect to the licence server"),
        ERR_PROFILE_GET("070602", "can not get a valid profile from the licence server"),
        ERR_API_KEY_INVALID("070603", "invalid api key"),
        ERR_PRODUCT_ID_INVALID("070604", "invalid product id"),
        ERR_PROFILE_NO_EXIST("070605", "profile file does not exist"),
        ERR_PROFILE_READ("070605", "profile file can not be read"),
        ERR_PROFILE_DISABLED("070606", "profile is disabled"),
        ERR_PROFILE_EXPIRED("070607", "profile is expired"),
        ERR_PROFILE_NO_MATCH_DEVICE("070608", "profile does not belong to this device"),
        ERR_PROFILE_SAVE("070609", "profile can not be saved"),
        ERR_PROFILE_NO_MACTH_PRODUCT_ID("070610", "profile does not belong to this product id"),
        ERR_SHA256_INVALID("070623", "runtime SHA256 does not match the api key's"),
        ERR_CERTIFICATION_INVALID("070624", "invalid certification"),
        ERR_NET_TIMEOUT("070618", "connection to the licence server timed out"),
        ERR_PRODUCT_KEY_INVALID("070625", "invalid productKey or productSecret"),
        ERR_EXCEED_MAX_TRIAL_NUM("070626", "exceeded the max number of trials"),
        ERR_PROFILE_SCOPE("070627", "invalid scope in trial profile"),
        ERR_SERVER_070658("070658", "activation count of the device is exhausted");

        private final String id;
        private final String msg;

        AUTH_ERR_MSG(String id, String msg) {
            this.id = id;
            this.msg = msg;
        }

        public String getId() {
            return id;
        }

        public String getMsg() {
            return msg;
        }
    }
}
