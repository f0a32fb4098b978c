/*
 * Asks the wakeup engine for a custom greeting of the given type, passed as one positional
 * argument, and reads the wakeup version; both return "" when busClient is null.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class WakeupCallUtil {

    public static String callCustomGreeting(BusClient busClient, String type) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/WakeupEngine/getCustomGreeting", type)
                .getStringResult();
    }

    public static String callWakeupVersion(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/local_wakeup/getVersion")
                .getStringResult();
    }
}
