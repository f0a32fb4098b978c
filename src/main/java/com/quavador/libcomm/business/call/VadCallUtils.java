/*
 * Queries the local VAD service over the bus for a dump, the pause time, the timeout and the
 * version. Unlike the other wrappers, these read the raw retval bytes and decode them with new
 * String, which uses the platform default charset.
 */
package com.quavador.libcomm.business.call;

import com.quavador.dui.BusClient;

public class VadCallUtils {
    public static final String CALL_VAD_DUMP = "/local_vad/dump";
    public static final String CALL_VAD_GET_PAUSETIME = "/local_vad/getpausetime";
    public static final String CALL_VAD_GET_TIMEOUT = "/local_vad/gettimeout";
    public static final String CALL_VAD_GET_VERSION = "/local_vad/getversion";

    public static String callVadDump(BusClient client) {
        if (client == null) {
            return "";
        }
        BusClient.RPCResult ret = client.call(CALL_VAD_DUMP);
        return ret.retval != null ? new String(ret.retval) : "";
    }

    /**
     * Returns 500 when there is no client or no retval. Bytes of "300" parse to 300, and
     * non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    public static long callVadGetPauseTime(BusClient client) {
        if (client == null) {
            return 500;
        }
        BusClient.RPCResult ret = client.call(CALL_VAD_GET_PAUSETIME);
        return ret.retval != null ? Long.parseLong(new String(ret.retval)) : 500;
    }

    /**
     * Uses the same scheme as the pause time, with 8000 as the fallback.
     */
    public static long callVadGetTimeout(BusClient client) {
        if (client == null) {
            return 8000;
        }
        BusClient.RPCResult ret = client.call(CALL_VAD_GET_TIMEOUT);
        return ret.retval != null ? Long.parseLong(new String(ret.retval)) : 8000;
    }

    public static String callVadGetVersion(BusClient client) {
        if (client == null) {
            return "";
        }
        BusClient.RPCResult ret = client.call(CALL_VAD_GET_VERSION);
        // Only the version call falls back to getStringResult when retval is null, instead of
        // returning a fixed default.
        if (ret.retval != null) {
            return new String(ret.retval);
        } else {
            return ret.getStringResult();
        }
    }

}
