/*
 * Thin wrappers that send auth requests over the bus. Each method returns "" without calling when
 * busClient is null; otherwise it calls its topic and returns the reply's string result.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class AuthCallUtil {

    public static final String CALL_AUTH_UPDATE_ACCESS_TOKEN = "/local_auth/update_access_token";
    public static final String CALL_AUTH_CHECK_PROFILE_VALID = "/local_auth/check_profile_valid";
    public static final String CALL_AUTH_DEVICE_INFO = "/local_auth/device/info";
    public static final String CALL_AUTH_DEVICE_NAME = "/local_auth/device/name";

    /**
     * The token is sent as a single positional argument, not as a key/value pair.
     */
    public static String callAuthUpdateAccessToken(BusClient busClient, String token) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_AUTH_UPDATE_ACCESS_TOKEN, token)
                .getStringResult();
    }

    public static String callAuthCheckProfileValid(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_AUTH_CHECK_PROFILE_VALID)
                .getStringResult();
    }

    public static String callAuthDeviceName(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_AUTH_DEVICE_NAME)
                .getStringResult();
    }
}
