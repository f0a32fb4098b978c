/*
 * Builds the top-level reply maps for two fixed cases: an error reply and a reply that discards
 * the NLU result. Both copy version, session and context from the input map and attach a
 * DskResponse. The static speech and execute objects are created once and shared by every reply
 * these methods build.
 */
package com.quavador.lyra.lib.condition.dm.dsk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.quavador.lyra.lib.condition.output.DmResponseError;
import com.quavador.lyra.lib.condition.output.DmResponseSpeak;
import com.quavador.lyra.lib.condition.output.DskResponse;
import com.quavador.lyra.lib.condition.output.DskResponseExecute;

import java.util.HashMap;
import java.util.Map;

public class DskDmUtils {

    public final static DmResponseSpeak EMP_SPEAK;

    public final static Map<String, String> NLU_DISCARD_ARGS;

    public final static DskResponseExecute NLU_DISCARD_EXEC;

    static {

        EMP_SPEAK = new DmResponseSpeak("text", "");

        // NLU_DISCARD_EXEC holds this same map, so a put on it changes the args of every discard
        // reply.
        NLU_DISCARD_ARGS = new HashMap<>(4);
        NLU_DISCARD_ARGS.put("type", "nluDiscard");

        NLU_DISCARD_EXEC = new DskResponseExecute("sysnativecmd://discardResponse",
                NLU_DISCARD_ARGS);

    }

    public static JSONObject buildError(JSONObject input, String errId, String errMsg) {
        JSONObject result = new JSONObject();
        result.put("version", input.get("version"));
        result.put("session", input.get("session"));
        result.put("context", input.get("context"));
        final DskResponse dskResponse = new DskResponse();
        dskResponse.setSpeak(EMP_SPEAK);
        dskResponse.setError(new DmResponseError(errId, errMsg));
        // Unlike buildNluDiscard, the response is not stored under one key: the entries of the
        // JSONObject returned by JSON.toJSON are merged into result at top level.
        result.putAll((JSONObject) JSON.toJSON(dskResponse));
        result.put("yield", false);
        // An error always closes the session, with the fixed low confidence 0.1.
        result.put("shouldEndSession", true);
        result.put("confidence", 0.1d);
        return result;
    }


    public static JSONObject buildNluDiscard(JSONObject input) {
        JSONObject result = new JSONObject();
        result.put("version", input.get("version"));
        result.put("session", input.get("session"));
        result.put("context", input.get("context"));
        final DskResponse dskResponse = new DskResponse();
        dskResponse.setExecute(NLU_DISCARD_EXEC);
        // The DskResponse object itself goes under "response", holding only the execute action,
        // with no speech and no error.
        result.put("response", dskResponse);
        result.put("yield", false);
        result.put("shouldEndSession", false);
        // The session stays open: keepListening is 0 and keepSession is 300, values passed through
        // as they are.
        result.put("keepListening", 0);
        result.put("keepSession", 300);
        return result;
    }
}
