/*
 * Sends a crash report (unique ID, type and crash info as positional arguments) to the local
 * upload service and returns the string reply.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class UploadCallUtil {

    public static String callUploadCrash(BusClient busClient, String uniqueID, String type, String crashInfo) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/local_upload/crash", uniqueID, type, crashInfo)
                .getStringResult();
    }
}
