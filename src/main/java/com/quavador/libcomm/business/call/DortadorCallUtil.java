/*
 * Sends raw bytes, with a "keys" pair built from output, to the dortador result topic and returns the
 * string reply, or "" when busClient is null.
 */
package com.quavador.libcomm.business.call;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class DortadorCallUtil {

    public static String callDortadorResult(BusClient busClient, byte[] data, String output) {
        if (busClient == null) {
            return "";
        }
        return busClient.call("/local_dortador/getasrpp_result", data, StringUtils.of("keys", output))
                .getStringResult();
    }
}
