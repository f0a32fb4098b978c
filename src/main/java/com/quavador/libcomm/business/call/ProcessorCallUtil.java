/*
 * Wraps three bus calls used around dialog processing: getting a DM operation for a JSON parameter
 * object, asking whether a dialog input is a hot word, and setting duplex mode. Each returns ""
 * without calling when busClient is null.
 */
package com.quavador.libcomm.business.call;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class ProcessorCallUtil {

    public static final String CALL_GET_DM_OPERATION = "/Agent/getDMOperation";

    public static String callGetDmOperation(BusClient busClient, JSONObject params) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_GET_DM_OPERATION, params)
                .getStringResult();
    }

    public static String callInputIsHotWord(BusClient busClient, String dmOutInput) {
        if (busClient == null) {
            return "";
        }
        // This topic is used exactly as written, without the leading slash that the other topics
        // have.
        return busClient.call("input/is_hotword",
                StringUtils.of("dmOutInput", dmOutInput))
                .getStringResult();
    }


    public static String callSetDuplexMode(BusClient busClient, String duplexMode) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/co_processor/setDuplexMode",
                StringUtils.of("duplexMode", duplexMode))
                .getStringResult();
    }
}
