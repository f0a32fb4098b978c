// Stands in for the native mergeNlu library (libmergeNlu.so) loaded by com.quavador.kernel.MergeNlu; stubs/native/mergenlu.c forwards its native methods here.
/*
 * Merges the local NLU candidates of one turn. The library runs a Lua script (config "luaPath")
 * that is not available, so the stand-in keeps the plain part of the job: start takes
 * {"cnluJson":{skillId:{"sem"?,"body"}}, "aiduiJson":navi result, "skillsettingsJson":
 * {skillId:{"currentDomain",..}}} and answers, through the instance's callback, with the array of
 * candidates: every skill's "sem" (the dui result), then the navi result; a navi result without a
 * skillId takes the one of the skill setting whose currentDomain is its domain.
 */
package com.quavador.mergenlu;

import com.quavador.kernel.MergeNlu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MergeNluCore {
    private static final Map<Long, MergeNlu.mergeNlu_callback> instances = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    private MergeNluCore() {
    }

    public static long dds_mergeNlu_new(String config, MergeNlu.mergeNlu_callback callback) {
        long handle = lastHandle.incrementAndGet();
        instances.put(handle, callback);
        return handle;
    }

    /** 0 when the candidates went to the callback, -1 for an unknown handle or input that is not JSON. */
    public static int dds_mergeNlu_start(long address, String param) {
        MergeNlu.mergeNlu_callback callback = instances.get(address);
        if (callback == null) {
            return -1;
        }
        JSONArray candidates = new JSONArray();
        try {
            JSONObject input = new JSONObject(param);
            JSONObject cnlu = input.optJSONObject("cnluJson");
            if (cnlu != null) {
                for (Iterator<String> it = cnlu.keys(); it.hasNext(); ) {
                    JSONObject skill = cnlu.optJSONObject(it.next());
                    JSONObject sem = skill != null ? skill.optJSONObject("sem") : null;
                    if (sem != null) {
                        candidates.put(sem);
                    }
                }
            }
            JSONObject navi = input.optJSONObject("aiduiJson");
            if (navi != null) {
                JSONObject settings = input.optJSONObject("skillsettingsJson");
                String domain = navi.optString("domain");
                if (navi.optString("skillId").isEmpty() && settings != null && !domain.isEmpty()) {
                    for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                        JSONObject setting = settings.optJSONObject(it.next());
                        if (setting != null && domain.equals(setting.optString("currentDomain"))) {
                            navi.put("skillId", setting.optString("skillId"));
                            break;
                        }
                    }
                }
                candidates.put(navi);
            }
        } catch (JSONException e) {
            return -1;
        }
        byte[] result = candidates.toString().getBytes(StandardCharsets.UTF_8);
        callback.run(0, result, result.length);
        return 0;
    }

    public static int dds_mergeNlu_delete(long address) {
        return instances.remove(address) != null ? 0 : -1;
    }
}
