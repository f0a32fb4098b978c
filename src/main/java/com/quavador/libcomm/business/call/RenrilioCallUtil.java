/*
 * Reads the voiceprint mode from the renrilio topic and voiceprint info from the wakeup topic over
 * the bus; both return "" when busClient is null.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class RenrilioCallUtil {
    public static String callRenrilioMode(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/local_renrilio/getMode")
                .getStringResult();
    }

    public static String callWakeupRenrilioInfo(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/local_wakeup/getRenrilioInfo")
                .getStringResult();
    }
}
