/*
 * Starts, stops, or stops all recording through the local recorder over the bus, and returns each
 * reply's string result, or "" when busClient is null.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class RecorderCallUtil {
    public static final String CALL_RECORDER_START = "/local_recorder/start";
    public static final String CALL_RECORDER_STOP = "/local_recorder/stop";
    public static final String CALL_RECORDER_STOP_ALL = "/local_recorder/stop_all";

    public static String callRecorderStart(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_RECORDER_START)
                .getStringResult();
    }

    public static String callRecorderStop(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_RECORDER_STOP)
                .getStringResult();
    }

    /**
     * Only stop_all carries a payload; data is passed as its single argument, while start and stop
     * send no arguments.
     */
    public static String callRecorderStopAll(BusClient busClient, String data) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_RECORDER_STOP_ALL, data)
                .getStringResult();
    }
}
