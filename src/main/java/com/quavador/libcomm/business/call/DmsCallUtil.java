/*
 * Wraps three bus calls: one fetches the ASR model from the dms topic, and two read or write the
 * ldm error config. A null client short-circuits to "", which callers cannot tell apart from an
 * empty reply.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class DmsCallUtil {


    public static final String CALL_DMS_GET_ASR_MODEL = "/dms/getAsrModel";
    public static final String CALL_LDM_GET_ERROR_CONFIG = "/ldm/getErrorConfig";
    public static final String CALL_LDM_SET_ERROR_CONFIG = "/ldm/setErrorConfig";

    public static String callGetAsrModel(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_DMS_GET_ASR_MODEL)
                .getStringResult();
    }

    public static String callGetLdmErrorConfig(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_LDM_GET_ERROR_CONFIG)
                .getStringResult();
    }

    /**
     * The set call also returns the reply's string result, so callers can inspect what the ldm
     * side answered.
     */
    public static String callSetLdmErrorConfig(BusClient busClient, String config) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_LDM_SET_ERROR_CONFIG, config)
                .getStringResult();
    }
}
